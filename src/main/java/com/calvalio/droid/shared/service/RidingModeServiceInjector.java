package com.calvalio.droid.shared.service;

import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class RidingModeServiceInjector {
    /**
     * Fills the protected field that RidingModeService.onCreate reads right after injection.
     */
    public static void setConnectivityManager(RidingModeService instance, TransitConnectivityManager connectivityManager) {
        instance.connectivityManager = connectivityManager;
    }
}
