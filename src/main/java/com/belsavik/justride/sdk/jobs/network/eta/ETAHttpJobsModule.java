/*
 * Registers one ETAHttpJob in the service locator's output map. Its token repository, header
 * provider, HTTP job factory and local-environment use case come from the locator, and its host
 * and brand id come from the SdkConfiguration given to the constructor.
 */
package com.belsavik.justride.sdk.jobs.network.eta;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.ETAAuthenticationTokenRepository;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class ETAHttpJobsModule extends Module {
    private SdkConfiguration sdkConfiguration;

    public ETAHttpJobsModule(SdkConfiguration sdkConfiguration) {
        this.sdkConfiguration = sdkConfiguration;
    }

    /**
     * All four dependencies must already be resolvable when this runs; the configuration's
     * hostname and brand id are read here once and fixed in the job.
     */
    @Override
    protected void populateDependencies(ServiceLocator serviceLocator, Map<Binding, Object> output) {
        addToMap(
                output,
                new ETAHttpJob(
                        serviceLocator.get(ETAAuthenticationTokenRepository.class),
                        serviceLocator.get(CommonHeadersProvider.class),
                        serviceLocator.get(PlainHttpJob.Factory.class),
                        serviceLocator.get(GetLocalEnvironmentInfoUseCase.class),
                        sdkConfiguration.getHostname(),
                        sdkConfiguration.getBrandId())
        );
    }
}
