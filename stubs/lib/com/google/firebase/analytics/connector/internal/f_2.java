// Stand-in for the crash reporting ("crash", "clx") registrar of the analytics connector in Firebase Analytics
// (not served; an internal class with no public name, f_2 in the minified build): listens to the events the
// measurement client logs and hands each on as message id 1 with its name, time and parameters.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import app.analytics.Analytics;
import app.analytics2.AnalyticsEventCallback;

public final class f_2 {
    public f_2(Analytics appMeasurement, AnalyticsEventCallback eventCallback) {
        appMeasurement.registerEventListener((origin, name, params, timestampInMillis) -> {
            Bundle extras = new Bundle();
            extras.putString("name", name);
            extras.putLong("timestampInMillis", timestampInMillis);
            extras.putBundle("params", params);
            eventCallback.onMessageTriggered(1, extras);
        });
    }
}
