package stubs;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.alert.service.ServiceAlertsBusinessService's
 * static natives (job 14, alert subscriptions): a subscription is kept per kind, node and route for the
 * run, and the listener hears on the main looper that it was saved.
 */
@Implements(className = "com.calvalio.droid.alert.service.ServiceAlertsBusinessService", isInAndroidSdk = false)
public class ShadowServiceAlertsBusinessService {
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
}
