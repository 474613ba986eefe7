/*
 * Builds a plain-text diagnostics report for an activity. It covers the transit library's own
 * debug text, two colour accessibility flags, the active connection type, the enabled location
 * providers, an optional push token and which screen is showing. When the nearby screen is
 * visible, it also lists each nearby route with its directions and departure times, and rideshare
 * products with their waits. System service lookups are wrapped so that a failure writes "unknown"
 * instead of aborting the report. A null activity yields an empty string.
 */
package com.calvalio.droid.shared.util;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calvalio.droid.go.RidingModeScreen;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.NearbyRideshare;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.RideshareCategory;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.RouteDirection;

import java.util.List;

public class DebugInfoBuilder {
    public static String buildDebugInfo(Activity activity, String visibleView, List<NearbyService> list, String token) {
        StringBuilder sb = new StringBuilder();

        if (activity != null) {
            TransitLib lib = TransitLib.getInstance(activity);
            sb.append(lib.getDebugInfo());
            sb.append("Colors correction: ");
            sb.append(AccessibilityUtils.isDaltonizerEnabled(activity));
            sb.append("\n");
            sb.append("InvertColors Enabled: ");
            sb.append(AccessibilityUtils.isColorInversionEnabled(activity));
            sb.append("\n");

            // Connection Type
            try {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // No active network gives null here, which is reported as "none".
                if (networkInfo != null) {
                    sb
                        .append("Connection Type: ")
                        .append(networkInfo.getTypeName());
                } else {
                    sb.append("Connection Type: none");
                }
            } catch (Exception e) {
                sb.append("Connection Type: unknown");
            }

            sb.append("\n");

            try {
                LocationManager locationMgr = (LocationManager) activity.
                    getSystemService(Context.LOCATION_SERVICE);
                // An empty Criteria with enabledOnly true lists every enabled provider; each name
                // is followed by ", ", including the last.
                List<String> locationProviders = locationMgr.getProviders(new Criteria(), true);

                sb.append("Location providers: ");
                if (locationProviders.isEmpty()) {
                    sb.append("none");
                } else {
                    for (String locationProvider : locationProviders) {
                        sb.append(locationProvider).append(", ");
                    }
                }
            } catch (Exception e) {
                sb.append("Location providers: unknown");
            }

            sb.append("\n\n");

            // The token line is left out when the token is null or empty.
            if (!TextUtils.isEmpty(token)) {
                sb.append("FCM Token: ").append(token).append("\n\n");
            }

            if (!TextUtils.isEmpty(visibleView)) {
                // visibleView is matched against the screens' simple class names, so callers must
                // pass getSimpleName() of the visible screen. Any other name adds only a blank
                // line.
                if (visibleView.equals(SearchScreen.class.getSimpleName()) ||
                    visibleView.equals(RidingModeScreen.class.getSimpleName())) {
                    sb.append("In Trip planner\n");
                } else if (visibleView.equals(NearbyScreen.class.getSimpleName())) {
                    sb.append("In Nearby mode\n");

                    StringBuilder sbRoutes = new StringBuilder();

                    // list is read only for the nearby screen; entries that are neither routes nor
                    // rideshares are skipped.
                    for (NearbyService service : list) {
                        if (service instanceof NearbyRoute) {
                            NearbyRoute route = (NearbyRoute) service;
                            sbRoutes.append(route.getDisplayShortName()).append("\n");

                            for (RouteDirection dir : route.getDirections()) {
                                // The identity comparison marks the route's selected direction
                                // with "> ".
                                if (route.getCurrentDirection() == dir) {
                                    sbRoutes.append("> ");
                                }

                                sbRoutes.append(dir.getHeadsign());

                                if (dir.getStop() != null) {
                                    sbRoutes.append(" @ ").append(dir.getStop().getName());
                                }

                                sbRoutes.append(": ");

                                // Times are comma-separated, e.g. "> Headsign @ Stop: t1*, t2"
                                // when the first time is crowd-sourced. The crowd-sourced check
                                // comes first, so a time that is both crowd-sourced and real-time
                                // shows only "*".
                                for (int i = 0; i < dir.getScheduleItineraries().length; i++) {
                                    if (i > 0) {
                                        sbRoutes.append(", ");
                                    }

                                    sbRoutes.append(dir.getScheduleItineraries()[i].getTime());

                                    if (dir.isCrowdSourced(i)) {
                                        sbRoutes.append("*");
                                    } else if (dir.isRealTime(i)) {
                                        sbRoutes.append("\"");
                                    }
                                }

                                sbRoutes.append("\n");
                            }

                            sbRoutes.append("\n");

                        } else if (service instanceof NearbyRideshare) {
                            NearbyRideshare rideshare = (NearbyRideshare) service;

                            sbRoutes.append("Rideshare\n");

                            RideshareCategory category = rideshare.getCurrentCategory();
                            // "> " is written once, so it prefixes only the first product line of
                            // the current category. Each product line ends with its wait followed
                            // by a double quote.
                            sbRoutes.append("> ");

                            for (RideshareProduct p : category.getProducts()) {
                                sbRoutes.append(p.getName()).append(": ").append(p.getWait()).append("\"").append("\n");
                            }

                            sbRoutes.append("\n");
                        }
                    }

                    sb.append(sbRoutes.toString());
                }

                sb.append("\n");
            }
        }

        return sb.toString();
    }
}
