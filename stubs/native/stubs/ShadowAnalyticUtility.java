package stubs;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.util.AnalyticUtility's route
 * properties native (Nearby and route details log a tapped line with them): the analytics properties of the
 * route a handle names (Trips), as JSON; "{}" for a handle the core never gave out. And the ride's
 * properties: its routes, legs, when it leaves and arrives, and what the event is. And a
 * sharing system's properties (the ticket sales and the account history log the ticketing system's actions with them), and a
 * rideshare cell's. And the user properties sent to analytics: the app's facts about
 * the device (its permissions, apps, memberships, accessibility) under the properties' names, with what
 * the core knows of the user (active experiments, the agencies whose lines they used, saved places).
 */
@Implements(className = "com.calvalio.droid.shared.util.AnalyticUtility", isInAndroidSdk = false)
public class ShadowAnalyticUtility {
    private static final java.util.Set<Integer> agencies = new java.util.TreeSet<>();
    private static final String[][] PERMISSIONS = {{"calendarPermission", "Calendar"}, {"contactPermission", "Contacts"},
            {"locationPermission", "Location"}, {"motionPermission", "Motion"}, {"notificationPermission", "Notifications"}};

    @org.robolectric.annotation.Resetter
    public static synchronized void reset() {
        agencies.clear();
    }

    @Implementation
    protected static synchronized void nativeAddAgencyInteraction(int agencyId) {
        agencies.add(agencyId);
    }

    @Implementation
    protected static void getAmplitudeUserProperties(String input, com.calvalio.droid.shared.core.service.CppValueCallback<String> callback) {
        try {
            JSONObject in = new JSONObject(input), out = new JSONObject();
            org.json.JSONArray[] states = {new org.json.JSONArray(), new org.json.JSONArray(), new org.json.JSONArray()}; // PermissionState ordinals
            for (String[] p : PERMISSIONS) {
                int state = in.optInt(p[0], -1);
                if (state >= 0 && state < states.length) states[state].put(p[1]);
            }
            out.put("Permissions Available", states[0]).put("Permissions Granted", states[1]).put("Permissions Denied", states[2]);
            out.put("Tracked Apps", in.optJSONArray("trackedApps")).put("Installed Apps", in.optJSONArray("installedApps"))
                    .putOpt("Memberships", in.optJSONArray("membership"));
            org.json.JSONArray accessibility = new org.json.JSONArray();
            if (in.optBoolean("voiceOver")) accessibility.put("Screen reader");
            if (in.optBoolean("displayAccomodations")) accessibility.put("Display accommodations");
            out.put("Accessibility", accessibility).put("Device ID", in.optString("deviceId"));
            String experiments = ShadowTransitLib.getAllActiveExperiments();
            out.put("Experiments", new org.json.JSONArray(experiments.isEmpty() ? java.util.List.of() : java.util.List.of(experiments.split("\\|"))));
            synchronized (ShadowAnalyticUtility.class) {
                out.put("Agencies", new org.json.JSONArray(agencies));
            }
            org.json.JSONArray saved = new org.json.JSONArray();
            for (ShadowTransitLib.Favorite f : ShadowTransitLib.favorites()) saved.put(f.name());
            out.put("Saved Locations", saved).put("Saved Location Count", saved.length());
            ShadowBasicViewModuleProtocolService.post(() -> callback.onResponse(out.toString()));
        } catch (JSONException e) {
            ShadowBasicViewModuleProtocolService.post(() -> callback.onError(e));
        }
    }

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

    /** A home-screen rideshare cell's properties: the provider and its products there with their waits; "{}" for a handle the core never gave out. */
    @Implementation
    protected static String getNearbyRideshareProperties(long serviceRef) {
        com.calvalio.droid.shared.model.cpp.RideshareCategory category = ShadowTripPlanBusinessService.categoryOf(serviceRef);
        if (category == null) return "{}";
        try {
            JSONObject json = new JSONObject().put("Rideshare Service", "Ride");
            for (com.calvalio.droid.shared.model.cpp.RideshareProduct p : category.getProducts()) json.put(p.getName() + " Wait", p.getWait());
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The analytics properties of the sharing system with that id: its name and slug from Feed; "{}" for one the feed lacks. */
    @Implementation
    protected static String getSharingSystemProperties(int networkId) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (s.id() != networkId) continue;
            try {
                return new JSONObject().put("Sharing System", s.name()).put("Sharing System ID", s.slug()).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
        return "{}";
    }
}
