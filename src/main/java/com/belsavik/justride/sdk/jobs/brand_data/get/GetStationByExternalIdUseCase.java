/*
 * Looks up one station by an id that an external system uses; the system and the value are fixed
 * through the Factory. execute loads every station from the repository and scans them in order,
 * returning the first whose external id map holds the value under that system's key. A repository
 * failure is wrapped as a BrandDataError with code 900. A missing list or no match gives
 * CODE_STATION_NOT_FOUND.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.brand_data.StationsResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.models.brand_data.Station;

/**
 * The station another system knows by the given id (e.g. a stop code); none is an error.
 */
public class GetStationByExternalIdUseCase implements UseCase<Station> {

    private final StationsRepository stationsRepository;
    private final String externalIdSystem;
    private final String externalIdValue;

    /**
     * Private, so instances come only from Factory, which supplies the shared repository.
     */
    private GetStationByExternalIdUseCase(final StationsRepository stationsRepository,
                                          final String externalIdSystem,
                                          final String externalIdValue) {
        this.stationsRepository = stationsRepository;
        this.externalIdSystem = externalIdSystem;
        this.externalIdValue = externalIdValue;
    }

    @Override
    public JobResult<Station> execute() {
        final JobResult<StationsResponse> result = stationsRepository.getStations();
        if (result.hasFailed()) {
            return new JobResult<>(null, new BrandDataError(900, "Unexpected error", result.getFailure()));
        }
        if (result.getSuccess().getStations() != null) {
            for (final StationInternal station : result.getSuccess().getStations()) {
                // A null value never matches, and stations without an external id map are skipped.
                // For example, system "stopCode" with value "A1" matches only a station whose map
                // has stopCode -> A1. When several stations share that id, the earliest one in the
                // list wins.
                if (station.getExternalIds() != null && externalIdValue != null
                        && externalIdValue.equals(station.getExternalIds().get(externalIdSystem))) {
                    return new JobResult<>(station.getStation(), null);
                }
            }
        }
        // Also reached when the response has no station list; the message names both parts, e.g.
        // "No station with stopCode id A1".
        return new JobResult<>(null, new BrandDataError(BrandDataError.CODE_STATION_NOT_FOUND,
                "No station with " + externalIdSystem + " id " + externalIdValue));
    }

    public static class Factory {
        private final StationsRepository stationsRepository;

        public Factory(final StationsRepository stationsRepository) {
            this.stationsRepository = stationsRepository;
        }

        /**
         * Neither argument is checked; a null value simply ends in the not-found error.
         */
        public GetStationByExternalIdUseCase create(final String externalIdSystem, final String externalIdValue) {
            return new GetStationByExternalIdUseCase(stationsRepository, externalIdSystem, externalIdValue);
        }
    }
}
