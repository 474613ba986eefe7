package stubs;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.util.AnalyticUtility's route
 * properties native (jobs 3 and 8 log a tapped line with them): the analytics properties of the
 * route a handle names (Trips), as JSON; "{}" for a handle the core never gave out.
 */
@Implements(className = "com.calvalio.droid.shared.util.AnalyticUtility", isInAndroidSdk = false)
public class ShadowAnalyticUtility {
    @Implementation
    protected static String getRouteProperties(long serviceRef) {
        Trips.Trip trip = Trips.get(serviceRef);
        if (trip == null) return "{}";
        Feed feed = Feed.get();
        Feed.Route r = feed.route(trip.routeId());
        try {
            return new JSONObject().put("Global Route ID", r.id()).put("Route", r.shortName()).put("Mode", r.mode())
                    .put("Direction", feed.headsign(r.directions()[trip.dir()])).put("Stop", feed.stop(trip.stopId()).name()).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
