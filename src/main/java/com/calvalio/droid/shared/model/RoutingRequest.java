package com.calvalio.droid.shared.model;

import com.calvalio.droid.shared.model.cpp.Placemark;

import java.io.Serializable;

/**
 * The two ends of a trip to plan; TripPlan takes its start and end from here.
 */
public class RoutingRequest implements Serializable {
    private final Placemark start;
    private final Placemark end;

    public RoutingRequest(Placemark start, Placemark end) {
        this.start = start;
        this.end = end;
    }

    public Placemark getStart() {
        return start;
    }

    public Placemark getEnd() {
        return end;
    }
}
