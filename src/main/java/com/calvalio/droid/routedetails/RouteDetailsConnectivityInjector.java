/*
 * Sets the connectivity manager field on a route details screen from outside the class, so the
 * screen receives that dependency without creating it.
 */
package com.calvalio.droid.routedetails;

import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class RouteDetailsConnectivityInjector {
    public static void injectConnectivityManager(RouteDetailsScreen screen, TransitConnectivityManager manager) {
        screen.transitConnectivityManager = manager;
    }
}
