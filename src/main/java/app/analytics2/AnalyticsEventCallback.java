package app.analytics2;

import android.os.Bundle;

/**
 * Receives the analytics events a registration forwards: an id for the kind of message and its details.
 */
public interface AnalyticsEventCallback {
    void onMessageTriggered(int id, Bundle extras);
}
