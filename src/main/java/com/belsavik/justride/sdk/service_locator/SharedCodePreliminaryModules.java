/*
 * Lists two modules in a fixed order, a ConfigModule built from the given configuration and then a
 * HelperModule.
 */
package com.belsavik.justride.sdk.service_locator;

import com.belsavik.justride.sdk.helpers.HelperModule;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.config.ConfigModule;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Arrays;
import java.util.List;

public class SharedCodePreliminaryModules {
    public static List<Module> getModules(SdkConfiguration config) {
        // Arrays.asList gives a fixed-size list, so callers cannot add modules to it or remove
        // them.
        return Arrays.asList(
            new ConfigModule(config),
            new HelperModule()
        );
    }
}
