// Stand-in for the event listener interface of Google's measurement SDK (play-services-measurement, not served;
// an internal type with no public name, z5_2 in the minified build; app/analytics/Analytics.EventListener extends
// it): told of each event the measurement client logs.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public interface z5_2 {
    void onEvent(String origin, String name, Bundle params, long timestampInMillis);
}
