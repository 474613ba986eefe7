package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.ServiceAlerts;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCell;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellAlert;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsCellGoodService;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsPage;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsRouteSection;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsSection;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.alert.service.ServiceAlertsBusinessService's
 * natives. Alerts: a protocol shows the route a handle names (Trips: a route-details alerts
 * context or a nearby row's ref), one page per direction listing Feed's alerts of the route active now
 * (a stop's alert names its stop), or a good-service row when there are none; its push row offers the
 * route's alert subscription. Subscriptions: one is
 * kept per kind, node and route for the run, and the listener hears on the main looper that it was saved.
 */
@Implements(className = "com.calvalio.droid.alert.service.ServiceAlertsBusinessService", isInAndroidSdk = false)
public class ShadowServiceAlertsBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Map<Long, Trips.Trip> PROTOCOLS = new ConcurrentHashMap<>();

    /** AlertSubscriptionType's order: ALL_TIME, COMMUTE_HOURS, NEVER. */
    private static final int NEVER = 2;
    private static final Map<String, Integer> subscriptions = new HashMap<>();

    @Resetter
    public static void reset() {
        subscriptions.clear();
    }

    /** The granularity saved for a route (or sharing system), NEVER when none was saved. */
    public static int subscription(String transitType, String nodeID, String routeID) {
        return subscriptions.getOrDefault(transitType + "|" + nodeID + "|" + routeID, NEVER);
    }

    /** The commute hours COMMUTE_HOURS subscriptions notify in ("start,stop" minutes after midnight, "|" between): the core's default, 7-9 and 16-18; nothing in the app changes them. */
    @Implementation
    protected static String getCurrentSelectedHours() {
        return "420,540|960,1080";
    }

    @Implementation
    protected static int subscriptionTypeForSubscription(String transitType, String nodeID, String routeID) {
        return subscription(transitType, nodeID, routeID);
    }

    @Implementation
    protected static void updateSubscription(String packageName, String token, String transitType, String nodeID,
                                             String routeID, int granularity,
                                             @ClassName("com.calvalio.droid.shared.data.TransitLib$SubscriptionChangeListener") Object listener) {
        subscriptions.put(transitType + "|" + nodeID + "|" + routeID, granularity);
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.loadClass(ShadowServiceAlertsBusinessService.class.getClassLoader(),
                        "com.calvalio.droid.shared.data.TransitLib$SubscriptionChangeListener"),
                listener, "onSubscriptionChanged",
                ClassParameter.from(int.class, granularity), ClassParameter.from(boolean.class, true)));
    }

    /** The push row's action: the core offers the route's alert subscription (the app shows its sheet). */
    private static final Map<Long, CppTwoValueCallback<NearbyRoute, String>> PUSH_OPTIONS = new ConcurrentHashMap<>();

    private static long open(Trips.Trip trip) {
        if (trip == null) return 0;
        long handle = newHandle();
        PROTOCOLS.put(handle, trip);
        register(handle, new Protocol() {
            @Override
            public void userPerformedAction(long action) {
                CppTwoValueCallback<NearbyRoute, String> cb = PUSH_OPTIONS.get(handle);
                if (action == handle && cb != null) {
                    NearbyRoute route = Trips.nearbyRoute(trip);
                    new Handler(Looper.getMainLooper()).post(() -> cb.onResponse(route, "service_alerts"));
                }
            }
        });
        return handle;
    }

    @Implementation
    protected long createAlertsProtocolFromContext(long contextHandle) {
        return open(Trips.get(contextHandle));
    }

    @Implementation
    protected long createAlertsProtocolFromNearbyRoute(long nearbyRouteHandle, int[] blocklistedRouteIds) {
        return open(Trips.get(nearbyRouteHandle));
    }

    @Implementation
    protected void cleanUp(long handle) {
        PROTOCOLS.remove(handle);
        PUSH_OPTIONS.remove(handle);
    }

    @Implementation
    protected void createServiceAlertsObservable(long protocolHandle, CppValueCallback<ServiceAlerts> responseCallback) {
        Trips.Trip trip = PROTOCOLS.get(protocolHandle);
        if (trip == null) return;
        ServiceAlerts alerts = alerts(trip, protocolHandle);
        new Handler(Looper.getMainLooper()).post(() -> responseCallback.onResponse(alerts));
    }

    @Implementation
    protected void createPushNotificationOptionObservable(long protocolHandle, CppTwoValueCallback<NearbyRoute, String> responseCallback) {
        PUSH_OPTIONS.put(protocolHandle, responseCallback);
    }

    @Implementation
    protected void createPresentActionSheetObservable(long protocolHandle, CppValueCallback<Long> responseCallback) {
    }

    /** The push row's action is the protocol's own handle. */
    private static ServiceAlerts alerts(Trips.Trip trip, long pushAction) {
        Feed feed = Feed.get();
        Feed.Route r = feed.route(trip.routeId());
        long now = System.currentTimeMillis();
        List<Feed.Alert> active = feed.alerts(r.id(), now);
        Colors color = new Colors(r.color()), text = new Colors(r.textColor()), dark = new Colors(0xFF1B1B1B);
        ImageViewModel icon = new ImageViewModel(0, "alert", null, null, false, 0, 0, 1.0);
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMMM yyyy").withZone(feed.zone);
        ServiceAlertsCell[] cells = new ServiceAlertsCell[Math.max(active.size(), 1)];
        for (int i = 0; i < active.size(); i++) {
            Feed.Alert a = active.get(i);
            cells[i] = new ServiceAlertsCellAlert(icon, a.title(), a.severity() > 1 ? new Colors(0xFFD93A2B) : dark, a.body(), null,
                    a.startMs() > 0 ? day.format(Instant.ofEpochMilli(a.startMs())) : "", a.stopId() > 0 ? feed.stop(a.stopId()).name() : null,
                    null, null, null, 0);
        }
        if (active.isEmpty()) cells[0] = new ServiceAlertsCellGoodService("Good service on " + r.shortName() + " " + r.longName(), icon);
        ServiceAlertsPage[] pages = new ServiceAlertsPage[r.directions().length];
        for (int d = 0; d < pages.length; d++) {
            String headsign = feed.headsign(r.directions()[d]);
            ServiceAlertsRouteSection section = new ServiceAlertsRouteSection(Trips.serviceNameOnColor(r), headsign, "", r.shortName(),
                    icon, r.shortName() + " " + headsign, feed.stop(trip.stopId()).name(), pushAction, color, 0, null,
                    new ServiceAlertsSection[]{new ServiceAlertsSection(null, false, cells)}, color, text, color, dark, dark);
            pages[d] = new ServiceAlertsPage(new ServiceAlertsRouteSection[]{section}, 0, 0);
        }
        return new ServiceAlerts(pages, trip.dir(), 0);
    }
}
