/*
 * Lists the destination stations for an origin station. It gets the stations and lines from
 * StationsRepository, which may download them; gathers every station on the non-ignored lines that
 * contain the origin; drops the origin; then walks the brand's station list to keep only the
 * reachable, visible ones. A repository failure is wrapped in a BrandDataError.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.internal.models.brand_data.Line;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.brand_data.StationsResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.models.brand_data.Station;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stations reachable from an origin: those sharing a line with it (lines marked to be ignored
 * for reachability don't count), not hidden, and not the origin itself, in the brand's order.
 */
public class GetDestinationStationsUseCase implements UseCase<List<Station>> {

    private final StationsRepository stationsRepository;
    private final Integer originStationId;

    private GetDestinationStationsUseCase(final StationsRepository stationsRepository, final Integer originStationId) {
        this.stationsRepository = stationsRepository;
        this.originStationId = originStationId;
    }

    @Override
    public JobResult<List<Station>> execute() {
        final JobResult<StationsResponse> result = stationsRepository.getStations();
        if (result.hasFailed()) {
            // Every repository failure, whether storage, network or JSON, is wrapped as error 900
            // with the original kept as its cause.
            return new JobResult<>(null, new BrandDataError(900, "Unexpected error", result.getFailure()));
        }
        // Because this is a set, a station that shares several lines with the origin is listed
        // once.
        final Set<Integer> reachable = new HashSet<>();
        if (result.getSuccess().getLines() != null) {
            for (final Line line : result.getSuccess().getLines()) {
                // Example: origin 1, L1 [1,2,3], L2 [3,4] and L3 [1,5] with L3 ignored for
                // reachability. L2 lacks the origin and L3 is skipped, so only L1 counts and
                // reachable becomes {1,2,3}.
                if (line.isIgnoreForReachability() || line.getStations() == null
                        || !line.getStations().contains(originStationId)) {
                    continue;
                }
                reachable.addAll(line.getStations());
            }
        }
        // The origin is removed after all lines are merged, so it is never its own destination; in
        // the example this leaves {2,3}.
        reachable.remove(originStationId);
        final List<Station> destinations = new ArrayList<>();
        if (result.getSuccess().getStations() != null) {
            for (final StationInternal station : result.getSuccess().getStations()) {
                // A null hidden flag counts as visible. The order of the result follows the
                // brand's station list, not the lines.
                if (reachable.contains(station.getStationId()) && !Boolean.TRUE.equals(station.isHidden())) {
                    destinations.add(station.getStation());
                }
            }
        }
        // With no matching lines or no station list, the result is an empty list, not a failure.
        return new JobResult<>(destinations, null);
    }

    public static class Factory {
        private final StationsRepository stationsRepository;

        public Factory(final StationsRepository stationsRepository) {
            this.stationsRepository = stationsRepository;
        }

        public GetDestinationStationsUseCase create(final Integer originStationId) {
            return new GetDestinationStationsUseCase(stationsRepository, originStationId);
        }
    }
}
