/*
 * Builds the ordered module list the ServiceLocator superclass is constructed from, so one
 * constructor call joins the platform-specific module with the shared ones.
 */
package com.belsavik.justride.sdk.service_locator;

import com.belsavik.justride.sdk.api.broker.BrokerClientsModule;
import com.belsavik.justride.sdk.converters.ConvertersModule;
import com.belsavik.justride.sdk.helpers.comparators.ComparatorsModule;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.JobModules;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenJobsModule;
import com.belsavik.justride.sdk.jobs.authentication.DeviceAuthenticationJobsModule;
import com.belsavik.justride.sdk.jobs.info.InfoModule;
import com.belsavik.justride.sdk.jobs.network.NetworkJobsModule;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerNetworkJobsModule;
import com.belsavik.justride.sdk.jobs.storage.StorageJobsModule;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.justride.sdk.state.StateModule;

import java.util.LinkedList;
import java.util.List;

/**
 * The {@link ServiceLocator} for the SDK. It is built from the platform-specific module, added first, followed by
 * the shared modules configured through {@link SdkConfiguration}.
 */
public final class SharedCodeServiceLocator extends ServiceLocator {

    public SharedCodeServiceLocator(SdkConfiguration configuration, Module platformModule) {
        // The list comes from a static helper because no instance method may run before the
        // superclass constructor call.
        super(getModules(configuration, platformModule));
    }

    private static List<Module> getModules(SdkConfiguration configuration, Module platformModule) {
        // LinkedList keeps insertion order and, unlike a fixed-size list, accepts the addAll
        // below.
        List<Module> modules = new LinkedList<>();

        modules.add(platformModule);

        modules.add(new ConvertersModule());
        modules.add(new StorageJobsModule());
        modules.add(new DeviceAuthenticationJobsModule());
        modules.add(new AuthenticationTokenJobsModule());
        modules.add(new InfoModule());
        // Only the two network modules and the job modules below receive the configuration; the
        // other shared modules are built without arguments.
        modules.add(new NetworkJobsModule(configuration));
        modules.add(new BrokerNetworkJobsModule(configuration));
        modules.add(new BrokerClientsModule());
        modules.add(new StateModule());
        modules.add(new ComparatorsModule());
        // Configuration-dependent job modules go last, after the ten fixed shared modules; if none
        // are returned, the list holds just eleven modules.
        modules.addAll(JobModules.getModules(configuration));
        return modules;
    }
}
