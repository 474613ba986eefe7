// Stand-in for com.amplitude.api.Amplitude (Amplitude android-sdk, not served here). The app never starts an
// Amplitude session of its own; the only session it keeps is the analytics client's, so that is the one this
// client reports.
package com.amplitude.api;

public final class Amplitude {
    private static final AmplitudeClient INSTANCE = new AmplitudeClient();

    private Amplitude() {
    }

    public static AmplitudeClient getInstance() {
        return INSTANCE;
    }
}
