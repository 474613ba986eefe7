/*
 * Measures straight-line distances in meters between map LatLng points and device Locations, using
 * Location.distanceBetween. A null argument gives -1 instead of throwing.
 */
package com.calvalio.droid.shared.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {
    public static float distanceToLocation(LatLng point, Location location) {
        // -1 is a sentinel for a missing point. Real distances are never negative.
        if (point == null || location == null)
            return -1;

        float[] result = new float[1];

        Location.distanceBetween(point.latitude, point.longitude, location.getLatitude(), location.getLongitude(), result);

        return result[0];
    }

    public static float distanceBetween(LatLng p1, LatLng p2) {
        // A fresh one-element array is passed, so only the distance is computed and returned.
        return distanceBetweenWithResult(p1, p2, new float[1]);
    }

    /**
     * result must have at least one element, and result[0] receives the distance. Passing a longer
     * array also fills in the initial bearing, and with three elements the final bearing, for
     * callers that need them.
     */
    public static float distanceBetweenWithResult(LatLng p1, LatLng p2, float[] result) {
        if (p1 == null || p2 == null) {
            return -1;
        }

        Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, result);
        return result[0];
    }
}
