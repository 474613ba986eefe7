package com.belsavik.justride.sdk.jobs.brand_data.update;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;

/**
 * Gives the SDK the stations data the app ships with, so stations are known before any download.
 */
public class SetInitialStationsDataJob {

    private final StationsRepository stationsRepository;

    public SetInitialStationsDataJob(final StationsRepository stationsRepository) {
        this.stationsRepository = stationsRepository;
    }

    public JobResult<Void> setInitialStationsData(final String stationsData) {
        return stationsRepository.setStationsData(stationsData);
    }
}
