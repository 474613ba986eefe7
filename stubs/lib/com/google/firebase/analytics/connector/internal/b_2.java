// Stand-in for the checks of the analytics connector in Firebase Analytics (firebase-analytics, not served; an
// internal helper with no public name, b_2 in the minified build), used by app/analytics2/AnalyticsConnectorImpl:
// which origins, events and user properties other SDKs may pass on, and the marks added to what they log.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class b_2 {
    /** Origins of the analytics SDK itself. */
    private static final List<String> SDK_ORIGINS = Arrays.asList("auto", "app", "am");
    /** Events only the analytics SDK logs. */
    private static final List<String> SDK_EVENTS = Arrays.asList("_e", "_f", "_iap", "_s", "_au", "_ui", "_cd");
    /** Parameters only the analytics SDK sets. */
    private static final List<String> SDK_PARAMS = Arrays.asList("_r", "_dbg");
    /** User properties only the analytics SDK sets. */
    private static final List<String> SDK_USER_PROPERTIES = Arrays.asList("_fot", "_fvt", "_ldl", "_id", "_fi", "_lte", "_se",
            "first_open_time", "first_visit_time", "last_deep_link_referrer", "user_id", "first_open_after_install",
            "lifetime_user_engagement", "session_user_engagement", "firebase_last_notification");
    private static final List<String> SDK_USER_PROPERTY_PATTERNS = Arrays.asList("^_ltv_[A-Z]{3}$", "^_cc[1-5]{1}$");

    private b_2() {
    }

    /** An outside SDK's origin: not one of the analytics SDK's own. */
    public static boolean a(String origin) {
        return !SDK_ORIGINS.contains(origin);
    }

    /** An event an outside SDK may log: not an SDK event, and without SDK parameters. */
    public static boolean b(String name, Bundle params) {
        if (SDK_EVENTS.contains(name)) {
            return false;
        }
        if (params != null) {
            for (String key : SDK_PARAMS) {
                if (params.containsKey(key)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A user property this origin may set. */
    public static boolean d(String origin, String name) {
        if ("_ce1".equals(name) || "_ce2".equals(name)) {
            return "fcm".equals(origin) || "frc".equals(origin);
        }
        if ("_ln".equals(name)) {
            return "fcm".equals(origin) || "fiam".equals(origin);
        }
        if (SDK_USER_PROPERTIES.contains(name)) {
            return false;
        }
        for (String pattern : SDK_USER_PROPERTY_PATTERNS) {
            if (name.matches(pattern)) {
                return false;
            }
        }
        return true;
    }

    /** Campaign events ("_cmp") pass only from the messaging, dynamic link and in-app message SDKs, marked with their source. */
    public static boolean e(String origin, String name, Bundle params) {
        if (!"_cmp".equals(name)) {
            return true;
        }
        if (!a(origin) || params == null) {
            return false;
        }
        for (String key : SDK_PARAMS) {
            if (params.containsKey(key)) {
                return false;
            }
        }
        switch (origin) {
            case "fcm":
                params.putString("_cis", "fcm_integration");
                return true;
            case "fdl":
                params.putString("_cis", "fdl_integration");
                return true;
            case "fiam":
                params.putString("_cis", "fiam_integration");
                return true;
            default:
                return false;
        }
    }

    /** App exceptions reported by the crash reporter's origin "clx" are marked as real-time. */
    public static void g(String origin, String name, Bundle params) {
        if ("clx".equals(origin) && "_ae".equals(name)) {
            params.putLong("_r", 1L);
        }
    }
}
