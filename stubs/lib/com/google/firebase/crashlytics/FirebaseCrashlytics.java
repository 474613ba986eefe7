// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics, not served here).
// Nothing is sent anywhere: what the app reports is kept in memory, where a run or a test can read it back.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /** Recorded non-fatal exceptions, in order. */
    public final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<>());
    /** Breadcrumb log lines, in order. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    /** Custom keys as last set. */
    public final Map<String, Object> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The user id as last set, null until set. */
    public volatile String userId;
    /** Collection as last set; on until the app says otherwise. */
    public volatile boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) return;
        recordedExceptions.add(throwable);
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, long value) {
        customKeys.put(key, value);
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
