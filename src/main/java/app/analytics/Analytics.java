/*
 * Wraps the delegate given to the constructor and forwards each logging, listener, user-property
 * and data-collection call to it with the arguments unchanged.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.v2_2;
import com.google.android.gms.measurement.internal.z5_2;

public class Analytics {
    private final v2_2 delegate;

    public void logEvent(String pageName, String eventName, Bundle parameters) {
        delegate.w(pageName, eventName, parameters);
    }

    public void registerEventListener(EventListener eventListener) {
        delegate.u(eventListener);
    }

    /**
     * setUserProperty always passes true as a fourth argument, so callers cannot choose that flag.
     */
    public void setUserProperty(String key, String value, Object init) {
        delegate.x(key, value, init, true);
    }

    public final void setDataCollectionEnabled(boolean enable) {
        delegate.e(enable);
    }

    public Analytics(v2_2 delegate) {
        this.delegate = delegate;
    }

    public interface EventListener extends z5_2 {}
}
