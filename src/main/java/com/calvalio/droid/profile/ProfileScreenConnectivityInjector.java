/*
 * Same setter as the binder, but it writes ProfileScreen's transitConnectivityManager field rather
 * than ProfileRouteDetailFragment's.
 */
package com.calvalio.droid.profile;

import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class ProfileScreenConnectivityInjector {
    public static void setConnectivityManager(ProfileScreen fragment, TransitConnectivityManager manager) {
        fragment.transitConnectivityManager = manager;
    }
}
