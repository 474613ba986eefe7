package app.analytics2;

import android.content.Context;
import android.os.Bundle;

import app.analytics.Analytics;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.v2_2;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.internal.f_2;

import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the single Analytics instance used for the whole process and keeps at most one registered
 * listener object per origin.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    final Analytics appMeasurement;
    final Map<String, Object> listeners;

    AnalyticsConnectorImpl(Analytics appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap<String, Object>();
    }

    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the volatile field plus the second null check inside the class
        // lock mean only one connector is ever built, even when threads race here.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only when firebaseApp.isDefaultApp() returns true does the connector
                    // subscribe to default changes and put the current default into the bundle;
                    // otherwise the bundle stays empty.
                    if (firebaseApp.isDefaultApp()) {
                        // Keeps the measurement SDK in sync when the data collection default changes
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
                            boolean enabled = event.getPayload().enabled;
                            synchronized (AnalyticsConnectorImpl.class) {
                                // The handler takes the same class lock, so an event arriving
                                // while the connector is still being built waits until instance
                                // has been assigned.
                                Preconditions.checkNotNull(instance);
                                ((AnalyticsConnectorImpl) instance).appMeasurement.setDataCollectionEnabled(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(v2_2.r(context, null, null, null, bundle).s());
                }
            }
        }
        return instance;
    }

    /**
     * Empty origins never count as registered.
     */
    private boolean hasListener(String origin) {
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.d(origin, name)) {
            return;
        }
        this.appMeasurement.setUserProperty(origin, name, value);
    }

    @Override
    public AnalyticsListener registerEventListener(String origin, AnalyticsEventCallback eventCallback) {
        Preconditions.checkNotNull(eventCallback);
        Object listenerRegistrar;
        // An existing registration is never replaced; a second request for the same origin returns
        // null.
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin) || hasListener(origin)) {
            return null;
        }
        Analytics appMeasurement = this.appMeasurement;
        // Only "fiam", "crash" and "clx" get a registrar; any other origin returns null and nothing
        // is stored.
        if ("fiam".equals(origin)) {
            listenerRegistrar = new com.google.firebase.analytics.connector.internal.d_2(appMeasurement, eventCallback);
        } else if ("crash".equals(origin) || "clx".equals(origin)) {
            listenerRegistrar = new f_2(appMeasurement, eventCallback);
        } else {
            listenerRegistrar = null;
        }

        if (listenerRegistrar == null) {
            return null;
        }
        this.listeners.put(origin, listenerRegistrar);
        // The returned handle has no methods, so the registration cannot be undone through it.
        return new AnalyticsListener() { };
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        // A null bundle becomes an empty one, so the checks below never receive null.
        if (params == null) {
            params = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.a(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.b(name, params)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.e(origin, name, params)) {
            return;
        }
        // Reached only after all three checks pass, and runs before params are handed to the
        // measurement call.
        com.google.firebase.analytics.connector.internal.b_2.g(origin, name, params);
        this.appMeasurement.logEvent(origin, name, params);
    }
}
