/*
 * Turns a text query into Placemarks, returned as an RxJava Single. A "lat,lon" query is reverse
 * geocoded into at most one placemark. Any other query tries the subclass's searchRemote first,
 * and the platform Geocoder is used only when that returns nothing. Geocoder failures produce an
 * empty list.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.droid.shared.model.cpp.Placemark;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PlacemarkGeocoder {

    private List<Placemark> geocodeCoordinates(Context context, String query) {
        List<Placemark> placemarks = new ArrayList<>();
        // Locale.ENGLISH fixes the language of the address lines regardless of the device locale.
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try {
            String[] coordinates = query.split(",");
            // The regex in search guarantees both parts exist. Parse errors and out-of-range
            // latitudes such as "95,10" raise IllegalArgumentException, which is caught and yields
            // an empty list.
            double latitude = Double.parseDouble(coordinates[0].trim());
            double longitude = Double.parseDouble(coordinates[1].trim());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                StringBuilder addressText = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressText.append(address.getAddressLine(i)).append("\n");
                }
                if (addressText.length() == 0) {
                    addressText.append(query);
                }
                Placemark placemark = new Placemark(addressText.toString(), latitude, longitude);
                placemark.setLocationType(Placemark.LocationType.SEARCH);
                placemarks.add(placemark);
            }
        } catch (IllegalArgumentException | IOException ignored) {
        }

        return placemarks;
    }

    private Placemark toPlacemark(android.location.Address address) {
        // Joins house number and street, as in "12 Main St", and falls back to the first address
        // line when both are missing.
        String locationName = "";

        if (address.getSubThoroughfare() != null)
            locationName = locationName + address.getSubThoroughfare();

        if (address.getThoroughfare() != null) {
            if (locationName.length() > 0)
                locationName += " ";
            locationName = locationName + address.getThoroughfare();
        }

        if (locationName.isEmpty())
            locationName = address.getAddressLine(0);
        Placemark placemark = new Placemark(Placemark.LocationType.SEARCH, locationName);
        placemark.setLatitude(address.getLatitude());
        placemark.setLongitude(address.getLongitude());

        placemark.setAddress(locationName);
        placemark.setLocality(address.getLocality());

        placemark.setSubLocality(address.getSubLocality());

        placemark.setCountry(address.getCountryName());
        placemark.setCountryCode(address.getCountryCode());

        return placemark;
    }

    private void geocodeAddress(String query, LatLng location, Context context, io.reactivex.SingleEmitter resultCallback) {
        // Runs outside the try, so exceptions from searchRemote reach the Single as errors and are
        // not logged here.
        List<Placemark> placemarks = searchRemote(query, location);
        try {
            if (placemarks.isEmpty()) {
                Geocoder g = new Geocoder(context);
                List<android.location.Address> result = g.getFromLocationName(query, 1);
                if (result != null) {
                    for (android.location.Address address : result) {
                        placemarks.add(toPlacemark(address));
                    }
                }
            }
            resultCallback.onSuccess(placemarks);
        } catch (Exception e) {
            // The Single still succeeds, with an empty list, so subscribers never see a Geocoder
            // failure.
            FirebaseCrashlytics.getInstance().recordException(e);
            resultCallback.onSuccess(new ArrayList<>());
        }
    }

    public io.reactivex.Single<List<Placemark>> search(Context context, String query, LatLng location) {
        // Needs no spaces, and any fraction must have at least two digits. "45.50,-73.56" and
        // "45,-73" match, while "45.5,-73.5" and "45.50, -73.56" do not.
        Pattern p = Pattern.compile("(-)?\\d+(\\.\\d{2,})?,(-)?\\d+(\\.\\d{2,})?");
        Matcher m = p.matcher(query);
        if (m.matches()) {
            // The coordinate lookup runs when the result is subscribed to.
            return io.reactivex.Single.fromCallable(() -> geocodeCoordinates(context, query));
        } else {
            return io.reactivex.Single.create(resultCallback -> geocodeAddress(query, location, context, resultCallback));
        }
    }

    /**
     * The result must be non-null and, when empty, mutable, because Geocoder results are added to
     * it.
     */
    public abstract List<Placemark> searchRemote(String query, LatLng location);
}
