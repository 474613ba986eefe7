package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.ticket.Route;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the route's stations with the brand data's current ones (same ids), so names follow the
 * latest stations download. A station the brand data doesn't know stays as the ticket gave it.
 */
public class RouteUpdater {

    private final StationsRepository stationsRepository;

    public RouteUpdater(final StationsRepository stationsRepository) {
        this.stationsRepository = stationsRepository;
    }

    private StationInternal current(final StationInternal station) {
        if (station == null) {
            return null;
        }
        final JobResult<StationInternal> result = stationsRepository.getStationInstantly(station.getStationId());
        return result.hasFailed() || result.getSuccess() == null ? station : result.getSuccess();
    }

    public Route update(final Route route) {
        if (route == null) {
            return null;
        }
        List<StationInternal> via = null;
        if (route.getAvailableViaStations() != null) {
            via = new ArrayList<>();
            for (final StationInternal station : route.getAvailableViaStations()) {
                via.add(current(station));
            }
        }
        return new Route(current(route.getOriginStation()), current(route.getDestinationStation()), via);
    }
}
