/*
 * Builds the base service locator that AndroidServiceLocator wraps and hands to
 * SharedCodeServiceLocator as a single module. The constructor passes the result of the static
 * getModules to the ServiceLocator superclass; the helper has to be static because it runs inside
 * the super call, before the instance exists, so it can use only its two arguments.
 */
package com.belsavik.justride.sdk;

import android.app.Application;

import com.belsavik.justride.sdk.crypto.AndroidCryptoModule;
import com.belsavik.justride.sdk.crypto.AndroidObfuscationModule;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.platform.AndroidPlatformModule;
import com.belsavik.justride.sdk.platform.AndroidPlatformPreliminaryModule;
import com.belsavik.justride.sdk.platform.info.AndroidInfoModule;
import com.belsavik.justride.sdk.platform.storage.AndroidStorageModule;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.SharedCodePreliminaryModules;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * A base service locator providing the preliminary services on which the full service locator is built.
 */
class AndroidPreliminaryServices extends ServiceLocator {
    AndroidPreliminaryServices(
            final SdkConfiguration sdkConfiguration,
            final Application targetContext
    ) {
        super(getModules(
                sdkConfiguration,
                targetContext
        ));
    }

    /**
     * A new list is built on every call. The same Application goes to four modules, and the
     * SdkConfiguration goes to the shared preliminary set and to AndroidPlatformModule.
     */
    private static List<Module> getModules(
            final SdkConfiguration sdkConfiguration,
            final Application targetContext
    ) {
        final List<Module> modules = new ArrayList<>();

        modules.add(new AndroidPlatformPreliminaryModule(targetContext));
        // addAll inserts however many modules the shared preliminary set returns, placing them
        // between the platform preliminary module and the info module.
        modules.addAll(SharedCodePreliminaryModules.getModules(sdkConfiguration));
        modules.add(new AndroidInfoModule(targetContext));
        modules.add(new AndroidObfuscationModule());
        modules.add(new AndroidStorageModule(targetContext));
        modules.add(new AndroidCryptoModule());
        modules.add(new AndroidPlatformModule(sdkConfiguration, targetContext));

        return modules;
    }
}
