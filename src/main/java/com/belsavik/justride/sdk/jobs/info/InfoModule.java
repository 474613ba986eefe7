/*
 * Registers a GetLocalEnvironmentInfoUseCase built from five dependencies taken from the service
 * locator: the calendar provider, the app id job, the locale provider, the platform info and the
 * date provider.
 */
package com.belsavik.justride.sdk.jobs.info;

import com.belsavik.justride.sdk.helpers.CurrentCalendarProvider;
import com.belsavik.justride.sdk.helpers.CurrentDateProvider;
import com.belsavik.justride.sdk.helpers.LocaleProvider;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.platform.info.PlatformInfo;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class InfoModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // The use case is built eagerly while the module populates its dependencies, so all five
        // lookups must already resolve at that point. The argument order must match the use case's
        // constructor.
        addToMap(dependencies, new GetLocalEnvironmentInfoUseCase(
                serviceLocator.get(CurrentCalendarProvider.class),
                serviceLocator.get(GetAppIdJob.class),
                serviceLocator.get(LocaleProvider.class),
                serviceLocator.get(PlatformInfo.class),
                serviceLocator.get(CurrentDateProvider.class)));
    }
}
