/*
 * Registers four Android purchase objects with the service locator. One GooglePayFactory, built
 * from the country code and brand name, feeds the PaymentOptionsFactory inside one
 * FinalisedOrderFactory. That same factory instance is shared by both use cases that turn
 * finalised orders into their Android form.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise;

import com.belsavik.justride.sdk.jobs.purchase.get.GetFinalisedOrderByIdUseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The Android side of finalising orders: public finalised orders with their payment options,
 * Google Pay among them for the brand's country.
 */
public class AndroidPurchaseJobsModule extends Module {

    private final String countryCode;
    private final String brandName;

    public AndroidPurchaseJobsModule(final String countryCode, final String brandName) {
        this.countryCode = countryCode;
        this.brandName = brandName;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        final GooglePayFactory googlePayFactory = new GooglePayFactory(countryCode, brandName, new GooglePayHelpers());
        final FinalisedOrderFactory finalisedOrderFactory = new FinalisedOrderFactory(new PaymentOptionsFactory(googlePayFactory));
        addToMap(dependencies, googlePayFactory);
        addToMap(dependencies, finalisedOrderFactory);
        // FinaliseOrderJob and GetFinalisedOrderByIdUseCase are read from the locator, so both
        // must be registered before this module populates its dependencies.
        addToMap(dependencies, new AndroidFinaliseOrderUseCase(serviceLocator.get(FinaliseOrderJob.class), finalisedOrderFactory));
        addToMap(dependencies, new AndroidGetFinalisedOrderByIdUseCase(
                serviceLocator.get(GetFinalisedOrderByIdUseCase.class), finalisedOrderFactory));
    }
}
