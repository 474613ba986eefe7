/*
 * Fetches one station by its internal id through the repository's instant lookup and maps the
 * outcome. A repository failure becomes a BrandDataError with code 900 wrapping it. An empty
 * success becomes CODE_STATION_NOT_FOUND, and a found entry is unwrapped to its public Station.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.models.brand_data.Station;

/**
 * A station by its internal id; an unknown id is an error.
 */
public class GetStationJob {

    private final StationsRepository stationsRepository;

    public GetStationJob(final StationsRepository stationsRepository) {
        this.stationsRepository = stationsRepository;
    }

    public JobResult<Station> getStation(final int stationId) {
        final JobResult<StationInternal> result = stationsRepository.getStationInstantly(stationId);
        if (result.hasFailed()) {
            return new JobResult<>(null, new BrandDataError(900, "Unexpected error", result.getFailure()));
        }
        // The repository reports an unknown id as a null success rather than a failure, so this
        // check must follow the failure check.
        if (result.getSuccess() == null) {
            return new JobResult<>(null, new BrandDataError(BrandDataError.CODE_STATION_NOT_FOUND, "No station with id " + stationId));
        }
        return new JobResult<>(result.getSuccess().getStation(), null);
    }
}
