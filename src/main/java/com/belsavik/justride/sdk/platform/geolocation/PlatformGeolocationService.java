package com.belsavik.justride.sdk.platform.geolocation;

import android.location.Location;

/**
 * The device's location, attached to purchases. The last known location may be null.
 */
public interface PlatformGeolocationService {
    Location getLastKnownLocation();

    void requestLocationUpdate();
}
