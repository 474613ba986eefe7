/*
 * Maps each internal station to its public Station, keeping the order, through a builder that is
 * given its list and then built.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.models.brand_data.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns internal stations into public ones; a null list stays null.
 */
public class StationListBuilder {

    /**
     * Held by reference until build; setting it again before build replaces it.
     */
    private List<StationInternal> stationInternalList;

    public StationListBuilder withStationInternalList(final List<StationInternal> stationInternalList) {
        this.stationInternalList = stationInternalList;
        return this;
    }

    public List<Station> build() {
        if (stationInternalList == null) {
            return null;
        }
        final List<Station> stations = new ArrayList<>(stationInternalList.size());
        for (final StationInternal station : stationInternalList) {
            // Each element must be non-null, because getStation is called on it.
            stations.add(station.getStation());
        }
        return stations;
    }
}
