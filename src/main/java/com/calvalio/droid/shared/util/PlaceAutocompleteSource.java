/*
 * Fetches place autocomplete predictions for a typed query through the app's API proxy for the
 * Google Places autocomplete service and turns each prediction into a Placemark. searchRemote
 * builds the request URL, reads the JSON response and hands each prediction to parsePlacemark,
 * keeping every non-null placemark it returns.
 */
package com.calvalio.droid.shared.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.droid.shared.data.BaseOnlineSource;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Placemark;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceAutocompleteSource extends PlacemarkGeocoder {

    /**
     * The query is URL-encoded as UTF-8, the device language is cut to two letters, and a non-null
     * location adds a bias radius of 5000 around it, so "main st" near 1.0,2.0 gives
     * "...autocomplete?input=main+st&language=en&location=1.0,2.0&radius=5000".
     */
    private String buildUrl(String input, LatLng location) {
        StringBuilder url = new StringBuilder(TransitLib.getApiEndpoint() + "proxies/googleapis/place/autocomplete");

        try {
            url.append("?input=").append(URLEncoder.encode(input, "utf8"));
        } catch (UnsupportedEncodingException e) {
            new StringBuilder().append("Cannot encode input ").append(input);
        }

        String lang = Locale.getDefault().getLanguage();
        if (lang.length() >= 2) {
            url.append("&language=").append(lang.substring(0, 2));
        }

        if (location != null) {
            url.append("&location=").append(location.latitude).append(",").append(location.longitude);
            url.append("&radius=5000");
        }

        return url.toString();
    }


    @Override
    public List<Placemark> searchRemote(String query, LatLng location) {
        String url = buildUrl(query, location);
        List<Placemark> results = new ArrayList<>();
        try {
            JSONObject data = new BaseOnlineSource(true).get(url).getJsonBody();

            // A quota-exhausted status returns an empty list; any other status falls through to
            // reading predictions, which may be absent.
            String status = data.optString("status", "");
            if ("OVER_QUERY_LIMIT".equals(status)) {
                return results;
            }

            JSONArray predictions = data.optJSONArray("predictions");

            if (predictions != null) {
                for (int i = 0; i < predictions.length(); ++i) {
                    JSONObject prediction = predictions.optJSONObject(i);
                    Placemark placemark = parsePlacemark(prediction);
                    if (placemark != null)
                        results.add(placemark);
                }
            }
        } catch (Exception e) {
            // A network or parse failure is reported to Crashlytics, and the placemarks gathered
            // so far are returned instead of the exception propagating.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return results;
    }

    protected Placemark parsePlacemark(JSONObject data) {
        if (data == null)
            return null;

        Placemark placemark = new Placemark();

        try {
            // getJSONObject and getJSONArray throw when the key is missing, which jumps to the
            // catch and returns the placemark as filled so far; a prediction without
            // structured_formatting therefore yields an empty, non-null Placemark.
            JSONObject structuredFormatting = data.getJSONObject("structured_formatting");
            if (structuredFormatting != null) {
                String name = structuredFormatting.has("main_text") ? structuredFormatting.getString("main_text") : null;
                String address = structuredFormatting.has("secondary_text") ? structuredFormatting.getString("secondary_text") : null;

                placemark.setName(name);
                placemark.setAddress(address);
                placemark.setGoogleReference(data.optString("place_id"));
                placemark.setLocationType(Placemark.LocationType.SEARCH);
                placemark.setMatchProbability(.6f);
            }

            JSONArray terms = data.getJSONArray("terms");
            // The locality comes from terms index 2 when there are exactly five terms, and from
            // index 1 when there are four or more than five; fewer than four terms leave it unset.
            if (terms != null && terms.length() >= 4) {
                String locality = terms.getJSONObject((terms.length() == 5) ? 2 : 1).getString("value");
                placemark.setLocality(locality);
            }

        } catch (JSONException e) {
            return placemark;
        }

        return placemark;
    }
}
