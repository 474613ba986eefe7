/*
 * Binds the presenter factories of the SDK screens into the dependency map when the module is
 * populated. The ticket screen's factory gets a barcode encoding job built with the error
 * converter that the service locator returns while this module is populated.
 */
package com.belsavik.justride.sdk.ui.features;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.barcode.EncodeBarcodeJob;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;
import com.belsavik.justride.sdk.ui.features.universalticket.UniversalTicketPresenter;

import java.util.Map;

/**
 * The presenter factories of the SDK's screens.
 */
public class PresenterFactoryModule extends Module {

    private final UiConfiguration uiConfiguration;

    public PresenterFactoryModule(final UiConfiguration uiConfiguration) {
        this.uiConfiguration = uiConfiguration;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // This one job instance goes to every UniversalTicketPresenter the factory creates,
        // because Factory.create passes the same job each time.
        addToMap(dependencies, new UniversalTicketPresenter.Factory(
                new EncodeBarcodeJob(serviceLocator.get(ExceptionToErrorConverter.class))));
    }
}
