// Stand-in for com.amplitude.api.AmplitudeClient (Amplitude android-sdk, not served here).
package com.amplitude.api;

import analytics.AnalyticsClient;

public class AmplitudeClient {
    AmplitudeClient() {
    }

    /** The current session's id (its start time in ms), or -1 when no session has started. */
    public long getSessionId() {
        return AnalyticsClient.getInstance().sessionId;
    }
}
