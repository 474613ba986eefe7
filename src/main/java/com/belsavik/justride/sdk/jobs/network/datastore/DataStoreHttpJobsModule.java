/*
 * Registers one DataStoreHttpJob in the service locator's output map. Its token job, header
 * provider and HTTP job factory come from the locator, and its hostname and brand id come from the
 * SdkConfiguration given to the constructor.
 */
package com.belsavik.justride.sdk.jobs.network.datastore;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class DataStoreHttpJobsModule extends Module {

    private SdkConfiguration sdkConfiguration;

    public DataStoreHttpJobsModule(SdkConfiguration sdkConfiguration) {
        this.sdkConfiguration = sdkConfiguration;
    }

    /**
     * Lookups happen when this runs, so those three types must already be resolvable from the
     * locator by then; hostname and brand id are read once here and stay fixed in the job.
     */
    @Override
    protected void populateDependencies(ServiceLocator serviceLocator, Map<Binding, Object> output) {
        addToMap(
                output,
                new DataStoreHttpJob(
                        serviceLocator.get(GetTokenJob.class),
                        serviceLocator.get(CommonHeadersProvider.class),
                        serviceLocator.get(PlainHttpJob.Factory.class),
                        sdkConfiguration.getHostname(),
                        sdkConfiguration.getBrandId())
        );
    }
}
