/*
 * Reads the full stations response from the repository and turns it into the public station list
 * used to pick where a journey starts. A repository failure is wrapped in a BrandDataError with
 * code 900. Any other outcome is a success, possibly an empty list.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.brand_data.StationsResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.models.brand_data.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations a journey can start from: every station that is not hidden, in the brand's order.
 */
public class GetOriginStationsUseCase implements UseCase<List<Station>> {

    private final StationsRepository stationsRepository;

    public GetOriginStationsUseCase(final StationsRepository stationsRepository) {
        this.stationsRepository = stationsRepository;
    }

    @Override
    public JobResult<List<Station>> execute() {
        final JobResult<StationsResponse> result = stationsRepository.getStations();
        // The repository's failure is kept as the underlying error, so callers can still inspect
        // the cause.
        if (result.hasFailed()) {
            return new JobResult<>(null, new BrandDataError(900, "Unexpected error", result.getFailure()));
        }
        final List<Station> origins = new ArrayList<>();
        // A response with no station list gives an empty list rather than a null success.
        if (result.getSuccess().getStations() != null) {
            for (final StationInternal station : result.getSuccess().getStations()) {
                // Boolean.TRUE.equals treats a null hidden flag as visible, so only stations
                // explicitly marked hidden are dropped; appending in loop order keeps the
                // response's order.
                if (!Boolean.TRUE.equals(station.isHidden())) {
                    origins.add(station.getStation());
                }
            }
        }
        return new JobResult<>(origins, null);
    }
}
