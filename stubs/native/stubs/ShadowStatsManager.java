package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.model.stats.StatsManager's natives
 * (stats): the native half of a usage session. It starts a session, keeps the services the
 * user viewed and tapped and the rideshare rides asked for, and hands them back as the session's JSON
 * (StatsManager adds the sharing-system actions and hits to it). The app records from its background
 * threads (one coroutine a record): each call holds the session while it reads or changes it.
 */
@Implements(className = "com.calvalio.droid.shared.model.stats.StatsManager", isInAndroidSdk = false)
public class ShadowStatsManager {
    private long startedAt;
    private JSONArray taps = new JSONArray(), views = new JSONArray(), rideshareRequests = new JSONArray();

    @Implementation
    protected synchronized void startSessionNative() {
        startedAt = System.currentTimeMillis();
        taps = new JSONArray();
        views = new JSONArray();
        rideshareRequests = new JSONArray();
    }

    @Implementation
    protected synchronized void recordServiceTap(long ref, int type) {
        taps.put(service(ref, type));
    }

    @Implementation
    protected synchronized void recordServiceView(long ref, int type) {
        views.put(service(ref, type));
    }

    @Implementation
    protected synchronized void recordRideshareRequest(long ref, double originLatitude, double originLongitude,
                                                       double destinationLatitude, double destinationLongitude, boolean installed) {
        try {
            rideshareRequests.put(new JSONObject().put("product", ref)
                    .put("origin", new JSONArray().put(originLatitude).put(originLongitude))
                    .put("destination", new JSONArray().put(destinationLatitude).put(destinationLongitude))
                    .put("app_installed", installed));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected synchronized String getStatJSON() {
        try {
            return new JSONObject().put("start", startedAt / 1000).put("end", System.currentTimeMillis() / 1000)
                    .put("service_taps", taps).put("service_views", views)
                    .put("rideshare_requests", rideshareRequests).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject service(long ref, int type) {
        try {
            return new JSONObject().put("ref", ref).put("type", type).put("at", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
