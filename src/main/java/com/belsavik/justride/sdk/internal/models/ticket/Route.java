/*
 * Immutable journey description: origin station, destination station and the via stations allowed,
 * all as StationInternal values fixed in the constructor.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import java.util.List;

/**
 * The journey a ticket is for.
 */
public class Route {

    private final StationInternal originStation;
    private final StationInternal destinationStation;
    private final List<StationInternal> availableViaStations;

    public Route(
            final StationInternal originStation,
            final StationInternal destinationStation,
            final List<StationInternal> availableViaStations) {
        this.originStation = originStation;
        this.destinationStation = destinationStation;
        // Stores the caller's list itself, not a copy, and the getter returns that same list, so
        // changes made through either reach this Route.
        this.availableViaStations = availableViaStations;
    }

    public StationInternal getOriginStation() {
        return originStation;
    }

    public StationInternal getDestinationStation() {
        return destinationStation;
    }

    public List<StationInternal> getAvailableViaStations() {
        return availableViaStations;
    }
}
