// Stand-in for the measurement client of Google's measurement SDK (play-services-measurement-sdk-api, not served;
// an internal class with no public name, v2_2 in the minified build), which app/analytics/Analytics wraps. Plain
// form: one client per process; it keeps the collection flag and the user properties in memory, writes each
// logged event to the Android log and hands it to the registered listeners. Nothing is sent anywhere.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.analytics.Analytics;

import com.google.android.gms.measurement.internal.z5_2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class v2_2 {
    private static v2_2 instance;

    private final List<z5_2> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> userProperties = new ConcurrentHashMap<>();
    private volatile boolean enabled;
    private Analytics sdk;

    private v2_2(Bundle params) {
        enabled = params == null || params.getBoolean("dataCollectionDefaultEnabled", true);
    }

    /** The process-wide client; the parameters of the first call set it up. */
    public static synchronized v2_2 r(Context context, String origin, String appId, String adMobAppId, Bundle params) {
        if (instance == null) {
            instance = new v2_2(params);
        }
        return instance;
    }

    public synchronized Analytics s() {
        if (sdk == null) {
            sdk = new Analytics(this);
        }
        return sdk;
    }

    public void w(String origin, String name, Bundle params) {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        Log.i("Measurement", origin + " " + name + " " + params);
        for (z5_2 listener : listeners) {
            listener.onEvent(origin, name, params, now);
        }
    }

    public void u(z5_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A null value clears the property. */
    public void x(String origin, String name, Object value, boolean setTimestamp) {
        if (!enabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void e(boolean enabled) {
        this.enabled = enabled;
    }
}
