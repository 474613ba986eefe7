/*
 * Static setters that write collaborators straight into TransitActivity's package-visible fields,
 * so code in this package can replace the map controller, screen navigator, rideshare source or
 * connectivity manager on an existing activity. Each call overwrites the field outright and checks
 * nothing for null.
 */
package com.calvalio.droid.shared.activity;

import nearby.rideshare.RideshareSource;

import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class TransitActivityFieldSetter {
    public static void setMapController(TransitActivity activity, MapController mapController) {
        activity.mapController = mapController;
    }

    public static void setScreenController(TransitActivity activity, ScreenNavigator screenNavigator) {
        activity.screenController = screenNavigator;
    }

    public static void setRideshareService(TransitActivity activity, RideshareSource rideshareSource) {
        activity.rideshareService = rideshareSource;
    }

    public static void setConnectivityManager(TransitActivity activity, TransitConnectivityManager manager) {
        activity.connectivityManager = manager;
    }
}
