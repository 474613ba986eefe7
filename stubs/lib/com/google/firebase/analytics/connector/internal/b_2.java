// Stand-in for the checks of the analytics connector in Firebase Analytics (firebase-analytics, not served; an
// internal helper with no public name, b_2 in the minified build), used by app/analytics2/AnalyticsConnectorImpl
// only. What the library itself reserves is not known here, so each check is the plainest its caller needs:
// a named origin, event or user property passes on to the measurement call; nothing is held back or marked.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b_2 {
    private b_2() {
    }

    /** An origin that may pass on: a named one. */
    public static boolean a(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** An event that may pass on: a named one. */
    public static boolean b(String name, Bundle params) {
        return name != null && !name.isEmpty();
    }

    /** A user property this origin may set: a named one. */
    public static boolean d(String origin, String name) {
        return name != null && !name.isEmpty();
    }

    /** Whether this origin's event passes on as it is: every event that passed a and b does. */
    public static boolean e(String origin, String name, Bundle params) {
        return true;
    }

    /** Marks added to what an origin logs: none. */
    public static void g(String origin, String name, Bundle params) {
    }
}
