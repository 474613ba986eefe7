/*
 * Registers the shared network helpers in the dependency map. These are a CommonHeadersProvider,
 * built from the locator's LocaleProvider and the SDK configuration given to the constructor, and
 * a PlainHttpJob.Factory around the locator's PlatformHttpClient. LocaleProvider and
 * PlatformHttpClient must be resolvable when this module populates. InAppMessagingModule asks the
 * locator for both of the types registered here.
 */
package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.helpers.LocaleProvider;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.platform.network.PlatformHttpClient;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class NetworkJobsModule extends Module {

    private final SdkConfiguration sdkConfiguration;

    public NetworkJobsModule(final SdkConfiguration sdkConfiguration) {
        this.sdkConfiguration = sdkConfiguration;
    }

    @Override
    protected void populateDependencies(
            final ServiceLocator serviceLocator,
            final Map<Binding, Object> dependencies) {

        addToMap(
                dependencies,
                new CommonHeadersProvider(
                        serviceLocator.get(LocaleProvider.class),
                        sdkConfiguration));

        addToMap(
                dependencies,
                new PlainHttpJob.Factory(
                        serviceLocator.get(PlatformHttpClient.class)));
    }
}
