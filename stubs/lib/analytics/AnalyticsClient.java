// Stand-in for the analytics client's AnalyticsClient (package `analytics`, an outside analytics SDK that is not
// served here). Nothing is sent anywhere: the key, user, tracking config and switches it is told are kept in
// its public fields, where a run can read them. With lifecycle tracking on, it keeps sessions as such clients
// do: a session starts (its id is its start time in ms) when an activity resumes after more than the minimum
// session interval away from the app; -1 means no session yet.
package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalyticsClient {
    private static final AnalyticsClient INSTANCE = new AnalyticsClient();

    public volatile Context context;
    public volatile String apiKey;
    public volatile String userId;
    public volatile TrackingConfig trackingConfig = new TrackingConfig();
    public volatile boolean trackingEnabled;
    public volatile boolean lifecycleTracked;
    public volatile long minSessionIntervalMillis = 5 * 60 * 1000L;
    public volatile long sessionId = -1L;
    private long lastActiveMillis = -1L;
    /** Events told to the client, in order: each entry is the event name and its properties. */
    public final List<Object[]> events = new ArrayList<>();
    /** The user properties as set and removed so far. */
    public final JSONObject userProperties = new JSONObject();

    public static AnalyticsClient getInstance() {
        return INSTANCE;
    }

    public void setTrackingConfig(TrackingConfig config) {
        trackingConfig = config;
    }

    public void initialize(Context context, String apiKey, String userId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        this.userId = userId;
    }

    public void enableTracking() {
        trackingEnabled = true;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMinSessionIntervalMillis(long millis) {
        minSessionIntervalMillis = millis;
    }

    public void trackLifecycle(Application application) {
        if (lifecycleTracked) return;
        lifecycleTracked = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (AnalyticsClient.this) {
                    long now = System.currentTimeMillis();
                    if (sessionId == -1L || lastActiveMillis == -1L || now - lastActiveMillis > minSessionIntervalMillis) {
                        sessionId = now;
                    }
                    lastActiveMillis = now;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                synchronized (AnalyticsClient.this) {
                    lastActiveMillis = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public synchronized void sendEvent(String event, JSONObject properties) {
        events.add(new Object[]{event, properties});
    }

    public synchronized void setProperties(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                userProperties.put(key, properties.get(key));
            } catch (JSONException ignored) {
            }
        }
    }

    public synchronized void removeProperties(Removals removals) {
        for (String key : removals.keys) userProperties.remove(key);
    }
}
