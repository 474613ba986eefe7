package stubs;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.notifications.loader.NotificationLoader's
 * natives (push): the core registers the device's push token for the app's package with the
 * app's push server, and asks that server for a test notification, which the server sends through the
 * messaging service to the registered device. Here the server is the core's memory: the tokens by
 * package, and a test push sent only to a registered token, delivered as the messaging service
 * delivers a data message (push(): its ordered RECEIVE broadcast to the package, the data as extras).
 */
@Implements(className = "com.calvalio.droid.notifications.loader.NotificationLoader", isInAndroidSdk = false)
public class ShadowNotificationLoader {
    /** The messaging service's broadcast and the permission its receivers ask of the sender. */
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE", SEND = "com.google.android.c2dm.permission.SEND";
    private static final Map<String, String> tokens = new HashMap<>();

    @Resetter
    public static synchronized void reset() {
        tokens.clear();
    }

    /** The token registered for the package, null if none. */
    static synchronized String token(String appPackage) {
        return tokens.get(appPackage);
    }

    @Implementation
    protected static synchronized void registerPushToken(String appPackage, String deviceToken) {
        if (appPackage != null && deviceToken != null && !deviceToken.isEmpty()) tokens.put(appPackage, deviceToken);
    }

    /** The server's test push, to the package's device if that token is the one registered (the callers pass the package, then the token). */
    @Implementation
    protected static void testNotifications(String identifier, String email) {
        if (email == null || !email.equals(token(identifier))) return;
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.sendOrderedBroadcast(push(identifier, new JSONObject().put("title", "Test notification")
                    .put("body", "Notifications from " + app.getPackageManager().getApplicationLabel(app.getApplicationInfo()) + " reach this device.")
                    .put("category", "notification-system-test")), null);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A data message for the package as the messaging service delivers it: each field an extra (an object or list as its JSON). */
    public static Intent push(String appPackage, JSONObject data) {
        Intent intent = new Intent(RECEIVE).setPackage(appPackage).addCategory(appPackage);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(data.opt(key)));
        }
        return intent;
    }
}
