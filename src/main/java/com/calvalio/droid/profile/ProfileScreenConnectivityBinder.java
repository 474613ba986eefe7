/*
 * Static setter that assigns a TransitConnectivityManager to a ProfileRouteDetailFragment's field
 * from outside the fragment.
 */
package com.calvalio.droid.profile;

import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class ProfileScreenConnectivityBinder {
    public static void setConnectivityManager(ProfileRouteDetailFragment fragment, TransitConnectivityManager manager) {
        fragment.transitConnectivityManager = manager;
    }
}
