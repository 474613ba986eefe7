/*
 * Downloads the brand's stations data with a single GET request and hands the response body to
 * BuildBrandDataJob, which saves it with the current time. The job keeps no settings of its own;
 * it reads the host, brand id, headers provider and helper jobs from the Factory that made it, so
 * every job from one factory shares them.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.internal.models.brand_data.BrandData;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;

/**
 * Downloads the brand's stations and lines (https://{host}/edge/data/v2/{brand}/stations) and
 * saves them with the download time.
 */
public class GetBrandDataFromNetworkJob implements Job<BrandData> {

    /**
     * All settings are read from the factory when execute runs, not copied when the job is made.
     */
    private final Factory factory;

    /**
     * Private, so jobs can only be made through Factory.create.
     */
    private GetBrandDataFromNetworkJob(final Factory factory) {
        this.factory = factory;
    }

    @Override
    public JobResult<BrandData> execute() {
        // The URL joins hostname and brand id with no escaping. The request sends the common
        // headers, an empty map and an empty body.
        final JobResult<HttpResponse> response = factory.plainHttpJobFactory.create(
                "https://" + factory.hostname + "/edge/data/v2/" + factory.brandId + "/stations",
                HttpMethod.GET,
                factory.commonHeadersProvider.provide(),
                Collections.<String, String>emptyMap(),
                new byte[0]).execute();
        if (response.hasFailed()) {
            // A request failure is passed on unchanged and nothing is saved.
            return new JobResult<>(null, response.getFailure());
        }
        // The body is decoded as UTF-8, whatever charset the response declares.
        final String data = new String(response.getSuccess().getResponseBody(), StandardCharsets.UTF_8);
        // The download time is taken after the response arrives; a failure saving the data fails
        // the whole job even though the download worked.
        return factory.buildBrandDataJob.build(data, new Date());
    }

    public static class Factory {
        private final CommonHeadersProvider commonHeadersProvider;
        private final PlainHttpJob.Factory plainHttpJobFactory;
        private final BuildBrandDataJob buildBrandDataJob;
        private final PlatformEncryptedFileStorage storage;
        private final String brandId;
        private final String hostname;

        public Factory(final CommonHeadersProvider commonHeadersProvider,
                       final PlainHttpJob.Factory plainHttpJobFactory,
                       final BuildBrandDataJob buildBrandDataJob,
                       final PlatformEncryptedFileStorage storage,
                       final String brandId,
                       final String hostname) {
            this.commonHeadersProvider = commonHeadersProvider;
            this.plainHttpJobFactory = plainHttpJobFactory;
            this.buildBrandDataJob = buildBrandDataJob;
            this.storage = storage;
            this.brandId = brandId;
            this.hostname = hostname;
        }

        /**
         * Each call returns a new job built on this factory.
         */
        public GetBrandDataFromNetworkJob create() {
            return new GetBrandDataFromNetworkJob(this);
        }
    }
}
