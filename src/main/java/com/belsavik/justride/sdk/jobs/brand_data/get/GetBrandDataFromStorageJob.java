package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.internal.models.brand_data.BrandData;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;

/**
 * The stations data saved on the device; a success holding null when none is saved.
 */
public class GetBrandDataFromStorageJob implements Job<BrandData> {

    private final PlatformEncryptedFileStorage storage;
    private final BuildBrandDataJob buildBrandDataJob;

    public GetBrandDataFromStorageJob(final PlatformEncryptedFileStorage storage, final BuildBrandDataJob buildBrandDataJob) {
        this.storage = storage;
        this.buildBrandDataJob = buildBrandDataJob;
    }

    @Override
    public JobResult<BrandData> execute() {
        return buildBrandDataJob.read();
    }

    /**
     * Saves stations data on the device in place of what is there.
     */
    public JobResult<BrandData> save(final String data, final java.util.Date downloadDate) {
        return buildBrandDataJob.build(data, downloadDate);
    }
}
