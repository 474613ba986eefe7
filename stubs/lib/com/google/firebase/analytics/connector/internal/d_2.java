// Stand-in for the in-app messaging ("fiam") registrar of the analytics connector in Firebase Analytics (not
// served; an internal class with no public name, d_2 in the minified build): listens to the events the
// measurement client logs and triggers message id 2 with the event name under "events".
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.Analytics;
import app.analytics2.AnalyticsEventCallback;

public final class d_2 {
    public d_2(Analytics appMeasurement, AnalyticsEventCallback eventCallback) {
        appMeasurement.registerEventListener((origin, name, params, timestampInMillis) -> {
            Bundle extras = new Bundle();
            extras.putString("events", name);
            eventCallback.onMessageTriggered(2, extras);
        });
    }
}
