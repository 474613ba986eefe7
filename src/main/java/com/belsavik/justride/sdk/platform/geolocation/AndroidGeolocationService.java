/*
 * Reads and refreshes location through the LocationManager system service, looked up again on each
 * call. A null manager, or a SecurityException from missing permission, yields null or no action
 * instead of an error.
 */
package com.belsavik.justride.sdk.platform.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The device's last known location from Android's location manager, where the app may read it.
 */
public class AndroidGeolocationService implements PlatformGeolocationService {

    private final Context context;

    public AndroidGeolocationService(final Context context) {
        this.context = context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public Location getLastKnownLocation() {
        final LocationManager manager = locationManager();
        if (manager == null) {
            return null;
        }
        try {
            Location best = null;
            // Among enabled providers, keeps the fix with the latest time. For example, fixes at
            // 1000 and 1500 ms give the 1500 one, and on equal times the first seen is kept.
            for (final String provider : manager.getProviders(true)) {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdate() {
        final LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        try {
            for (final String provider : manager.getProviders(true)) {
                // One-shot request per enabled provider with an empty listener, delivered on the
                // main looper. It only prompts a fresh fix for later getLastKnownLocation calls.
                manager.requestSingleUpdate(provider, location -> { }, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission the purchase goes without a location.
        }
    }
}
