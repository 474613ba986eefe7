/*
 * Builds the one FOrcHttpJob this module supplies, from the headers provider, the PlainHttpJob
 * factory, the token job and the environment-info use case, all looked up in the service locator,
 * plus the hostname from the configuration given to the constructor.
 */
package com.belsavik.justride.sdk.jobs.network.forc;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class FOrcHttpJobsModule extends Module {
    private SdkConfiguration sdkConfiguration;

    public FOrcHttpJobsModule(SdkConfiguration sdkConfiguration) {
        this.sdkConfiguration = sdkConfiguration;
    }

    @Override
    protected void populateDependencies(ServiceLocator serviceLocator,
                                        Map<Binding, Object> instances) {
        // All four lookups need those types to be resolvable when this runs, and getHostname() is
        // read here rather than in the constructor.
        addToMap(instances, new FOrcHttpJob(
                serviceLocator.get(CommonHeadersProvider.class),
                serviceLocator.get(PlainHttpJob.Factory.class),
                serviceLocator.get(GetTokenJob.class),
                serviceLocator.get(GetLocalEnvironmentInfoUseCase.class),
                sdkConfiguration.getHostname()
        ));
    }
}
