/*
 * Prompt for one ride step index, with optional alternate routes, an urgent flag and a timestamp.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.calvalio.droid.shared.model.cpp.AlternateRoute;

public class RidePrompt {
    public AlternateRoute[] alternates;
    public boolean urgent;
    public long timestamp;
    public int index;

    /**
     * Each shorter constructor delegates to the four-argument one, defaulting to null alternates,
     * not urgent and timestamp 0.
     */
    public RidePrompt(int index) {
        this(index, null, false, 0);
    }

    public RidePrompt(int index, AlternateRoute[] alternates, boolean urgent) {
        this(index, alternates, urgent, 0);
    }

    public RidePrompt(int index, AlternateRoute[] alternates, boolean urgent, long timestamp) {
        this.index = index;
        this.alternates = alternates;
        this.urgent = urgent;
        this.timestamp = timestamp;
    }

    public RidePrompt(int index, long timestamp) {
        this(index, null, false, timestamp);
    }
}
