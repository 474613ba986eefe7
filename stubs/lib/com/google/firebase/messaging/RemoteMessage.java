// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging, not served here): reads a push
// message from the extras Bundle it arrives in, with the key names the library uses ("gcm.n.*" or
// "gcm.notification.*" for the notification part; every other key that is not "google.*", "gcm.*", "from",
// "message_type" or "collapse_key" is data).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String)) continue;
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) continue;
                map.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        if (notification == null && isNotification(bundle)) notification = new Notification(bundle);
        return notification;
    }

    static String param(Bundle bundle, String key) {
        String value = bundle.getString("gcm.n." + key);
        return value != null ? value : bundle.getString("gcm.notification." + key);
    }

    private static boolean isNotification(Bundle bundle) {
        return "1".equals(param(bundle, "e")) || param(bundle, "title") != null || param(bundle, "body") != null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String sound;

        Notification(Bundle bundle) {
            title = param(bundle, "title");
            body = param(bundle, "body");
            String sound2 = param(bundle, "sound2");
            sound = sound2 != null ? sound2 : param(bundle, "sound");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }
}
