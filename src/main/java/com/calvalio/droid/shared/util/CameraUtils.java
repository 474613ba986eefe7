/*
 * Points a Google Map camera at a coordinate, a Location or a bounding box, either animated or
 * instantly. fitBounds widens very small boxes, adds 50 dp of padding, and, if the map cannot take
 * the update yet, retries once on the view's next global layout. moveCameraToBounds uses no
 * padding and drops the update when the map rejects it.
 */
package com.calvalio.droid.shared.util;

import android.location.Location;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUtils {
    public static float defaultZoom = 16f;

    public static void moveCamera(GoogleMap googleMap, double lat, double lon, float zoom, boolean animate) {
        LatLng latLng = new LatLng(lat, lon);
        // Tilt is reset to 0 while the current bearing is kept, so the map's rotation survives the
        // move.
        CameraPosition currentPosition = googleMap.getCameraPosition();
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(latLng, zoom, 0, currentPosition.bearing));

        if (animate) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    public static void moveCameraToLocation(GoogleMap googleMap, Location
            location, float zoom, boolean animate) {
        CameraUtils.moveCamera(googleMap, location.getLatitude(), location.getLongitude(), zoom, animate);
    }

    public static void fitBounds(GoogleMap googleMap, View view, LatLngBounds bounds, boolean animate) {
        LatLng southWest = bounds.southwest;
        LatLng northEast = bounds.northeast;
        // Spans are measured in degrees. Because of the else-if, only latitude is widened when
        // both spans are tiny.
        double latDiff = Math.abs(southWest.latitude - northEast.latitude);
        double lonDiff = Math.abs(southWest.longitude - northEast.longitude);
        if (latDiff < 0.001) {
            // The span becomes exactly 0.002 degrees. For example, latDiff 0.0004 gives diffToAdd
            // 0.0008, and each edge moving out by that gives 0.0004 + 0.0016 = 0.002.
            double diffToAdd = 0.001 - latDiff / 2;
            southWest = new LatLng(southWest.latitude - diffToAdd, southWest.longitude);
            northEast = new LatLng(northEast.latitude + diffToAdd, northEast.longitude);
            bounds = new LatLngBounds(southWest, northEast);
        } else if (lonDiff < 0.001) {
            double diffToAdd = 0.001 - lonDiff / 2;
            southWest = new LatLng(southWest.latitude, southWest.longitude - diffToAdd);
            northEast = new LatLng(northEast.latitude, northEast.longitude + diffToAdd);
            bounds = new LatLngBounds(southWest, northEast);
        }

        final CameraUpdate cameraUpdate;
        // Padding is 50 dp converted to pixels for the screen density, which keeps the bounds off
        // the map edges.
        int padding = (int) DimensionUtils.dpToPixelsRes(50, view.getResources());
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);

        try {
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        } catch (IllegalStateException ex) {
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before acting so it runs at most once. If the
                    // captured observer is dead, the view's current observer is used.
                    if (observer.isAlive()) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    try {
                        if (googleMap != null) {
                            if (animate) {
                                googleMap.animateCamera(cameraUpdate);
                            } else {
                                googleMap.moveCamera(cameraUpdate);
                            }
                        }
                    } catch (IllegalStateException ignored) {

                    }
                }
            });
        }
    }

    public static void moveCameraToBounds(GoogleMap googleMap, LatLngBounds bounds, boolean animate) {
        // Zero padding lets the bounds touch the map edges, and unlike fitBounds there is no retry
        // after layout.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
        try {
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        } catch (IllegalStateException ignored) {
        }
    }
}
