/*
 * Runs one place-details request off the main thread and turns the JSON reply into an Android
 * Address. doInBackground builds the URL, reads result.geometry.location for the coordinates, then
 * copies the name, the formatted address and the typed address components. onPostExecute hands the
 * Address, or null, to the AddressCallback on the main thread. Any exception during the lookup
 * becomes a null result instead of propagating.
 */
package com.calvalio.droid.shared.service;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.calvalio.droid.shared.data.BaseOnlineSource;
import com.calvalio.droid.shared.data.TransitLib;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves a place id (the google reference of an autocomplete result, see PlaceAutocompleteSource)
 * to an Address through the API's place details proxy. The callback gets null when the id is
 * unknown, the reply has no location, or the request fails.
 */
public class PlaceIdGeocodeTask extends AsyncTask<Void, Void, Address> {
    private final Context context;
    private final String placeId;
    private final GeocodeTask.AddressCallback callback;

    public PlaceIdGeocodeTask(Context context, String placeId, GeocodeTask.AddressCallback callback) {
        this.context = context;
        this.placeId = placeId;
        this.callback = callback;
    }

    @Override
    protected Address doInBackground(Void... params) {
        try {
            // URLEncoder escapes the id so characters such as & or spaces cannot break the query
            // string. The language part is just the locale's language code, e.g. "fr" for a French
            // default locale.
            String url = TransitLib.getApiEndpoint() + "proxies/googleapis/place/details?placeid=" + URLEncoder.encode(placeId, "utf8")
                    + "&language=" + Locale.getDefault().getLanguage();
            JSONObject data = new BaseOnlineSource(true).get(url).getJsonBody();
            JSONObject result = data != null ? data.optJSONObject("result") : null;
            // Each level is checked for null, so a missing body, result, geometry or location
            // object all end in a null Address rather than an exception.
            JSONObject location = result != null && result.optJSONObject("geometry") != null ? result.optJSONObject("geometry").optJSONObject("location") : null;
            if (location == null) {
                return null;
            }
            Address address = new Address(Locale.getDefault());
            // optDouble gives NaN when a key is missing, so only the presence of the location
            // object decides success.
            address.setLatitude(location.optDouble("lat"));
            address.setLongitude(location.optDouble("lng"));
            address.setFeatureName(result.optString("name", null));
            address.setAddressLine(0, result.optString("formatted_address", ""));
            JSONArray components = result.optJSONArray("address_components");
            for (int i = 0; components != null && i < components.length(); i++) {
                JSONObject component = components.optJSONObject(i);
                // The types array is matched as its JSON text, so searching for the quoted
                // "sublocality" does not hit "sublocality_level_1". The first matching branch
                // wins: types ["locality","political"] set only the locality.
                String types = component.optJSONArray("types") != null ? component.optJSONArray("types").toString() : "";
                String longName = component.optString("long_name", null);
                if (types.contains("\"street_number\"")) {
                    address.setSubThoroughfare(longName);
                } else if (types.contains("\"route\"")) {
                    address.setThoroughfare(longName);
                } else if (types.contains("\"locality\"")) {
                    address.setLocality(longName);
                } else if (types.contains("\"sublocality\"")) {
                    address.setSubLocality(longName);
                } else if (types.contains("\"administrative_area_level_1\"")) {
                    address.setAdminArea(longName);
                } else if (types.contains("\"postal_code\"")) {
                    address.setPostalCode(longName);
                } else if (types.contains("\"country\"")) {
                    address.setCountryName(longName);
                    address.setCountryCode(component.optString("short_name", null));
                }
            }
            return address;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Address address) {
        callback.onAddressFound(address);
    }
}
