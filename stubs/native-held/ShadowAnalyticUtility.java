package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.util.AnalyticUtility's natives, the
 * ride's analytics properties (job 12): the ride's routes, legs, when it leaves and arrives, and what
 * the event is (start, stop or other, AnalyticUtility.RideArgType's ordinal). Other natives of the
 * class belong to the parts whose jobs call them (add them here).
 */
@Implements(className = "com.calvalio.droid.shared.util.AnalyticUtility", isInAndroidSdk = false)
public class ShadowAnalyticUtility {
    private static final String[] EVENTS = {"start", "stop", "update"};

    @Implementation
    protected static String getRideProperties(long serviceRef, int searchType) {
        ShadowTransitRide.Ride ride = ShadowTransitRide.ride(serviceRef);
        JSONObject json = new JSONObject();
        if (ride == null) return json.toString();
        try {
            StringBuilder routes = new StringBuilder();
            int transitLegs = 0;
            for (Feed.Leg l : ride.plan.legs()) {
                if (l.route() == null) continue;
                transitLegs++;
                routes.append(routes.length() == 0 ? "" : ",").append(l.route().shortName());
            }
            json.put("Event", searchType >= 0 && searchType < EVENTS.length ? EVENTS[searchType] : "update");
            json.put("Routes", routes.toString());
            json.put("Transit Legs", transitLegs);
            json.put("Legs", ride.plan.legs().size());
            json.put("Departure", ShadowTransitRide.clock(ride.plan.startMs()));
            json.put("Arrival", ShadowTransitRide.clock(ride.plan.endMs()));
            json.put("Started", ride.started);
        } catch (JSONException e) {
            return new JSONObject().toString();
        }
        return json.toString();
    }
}
