/*
 * Registers one factory for broker HTTP calls with the service locator. It is built from
 * dependencies the locator already holds, plus the hostname read from the configuration given to
 * the constructor.
 */
package com.belsavik.justride.sdk.jobs.network.broker;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * Broker calls on behalf of the device: to the configured host, with the device's token.
 */
public class BrokerNetworkJobsModule extends Module {

    private final SdkConfiguration configuration;

    public BrokerNetworkJobsModule(final SdkConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Each dependency is fetched from the locator here, so the HTTP job factory, headers
        // provider and token job must be registered before this runs. The hostname is read once,
        // when the dependencies are populated.
        addToMap(dependencies, new BrokerHttpUseCase.Factory(
                serviceLocator.get(PlainHttpJob.Factory.class),
                serviceLocator.get(CommonHeadersProvider.class),
                configuration.getHostname(),
                serviceLocator.get(GetTokenJob.class)));
    }
}
