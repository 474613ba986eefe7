package app.analytics2;

import android.os.Bundle;

/**
 * What other SDKs of the app (messaging, in-app messages, crash reports) pass to analytics: events and user
 * properties under their own origin, and a listener for the events analytics logs.
 */
public interface AnalyticsConnector {
    void setUserProperty(String origin, String name, Object value);

    AnalyticsListener registerEventListener(String origin, AnalyticsEventCallback eventCallback);

    void logEvent(String origin, String name, Bundle params);
}
