/*
 * Assembles the full service locator that AndroidJustRideSdk passes to its superclass. getModules
 * builds AndroidPreliminaryServices and turns it into a module. It feeds that module into
 * SharedCodeServiceLocator, turns the result into a module too, and puts it first in the list,
 * ahead of the Android job and UI modules. The preliminary services are never added to the list
 * directly; they enter only as input to SharedCodeServiceLocator.
 */
package com.belsavik.justride.sdk;

import android.app.Application;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.barcode.AndroidBarcodeJobsModule;
import com.belsavik.justride.sdk.jobs.purchase.finalise.AndroidPurchaseJobsModule;
import com.belsavik.justride.sdk.jobs.storedvalue.AndroidStoredValueJobsModule;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.SharedCodeServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;
import com.belsavik.justride.sdk.ui.configuration.UiConfigurationModule;
import com.belsavik.justride.sdk.ui.features.PresenterFactoryModule;

import java.util.ArrayList;
import java.util.List;

class AndroidServiceLocator extends ServiceLocator {
    AndroidServiceLocator(
            final SdkConfiguration configuration,
            final Application targetContext,
            final UiConfiguration uiConfiguration
    ) {
        super(getModules(
                configuration,
                targetContext,
                uiConfiguration
        ));
    }

    private static List<Module> getModules(
            final SdkConfiguration configuration,
            final Application targetContext,
            final UiConfiguration uiConfiguration
    ) {
        // A new preliminary locator is created on each call, so every AndroidJustRideSdk
        // construction builds its own chain rather than sharing one.
        final Module preliminaryServices = new AndroidPreliminaryServices(configuration, targetContext).toModule();

        final Module sharedCodeServices = new SharedCodeServiceLocator(
                configuration,
                preliminaryServices
        ).toModule();

        final List<Module> modules = new ArrayList<>();

        modules.add(sharedCodeServices);

        // Platform jobs modules
        modules.add(new AndroidBarcodeJobsModule());
        // Country code and brand name are read from the configuration here, so the purchase module
        // receives those two strings rather than the configuration itself.
        modules.add(new AndroidPurchaseJobsModule(
                configuration.getCountryCode(),
                configuration.getBrandName()
        ));
        modules.add(new AndroidStoredValueJobsModule());

        // Platform UI modules
        modules.add(new UiConfigurationModule(targetContext));
        // uiConfiguration is used only by the presenter factory, while UiConfigurationModule above
        // is given the Application instead.
        modules.add(new PresenterFactoryModule(uiConfiguration));

        return modules;
    }
}
