/*
 * Registers the use case that hands out account barcode generators. It builds an
 * AccountBarcodeGenerator.Factory around the GenerateDynamicPayloadJob taken from the service
 * locator. It then passes that factory, with login status, barcode token storage and entitlements,
 * into a new GetAccountBarcodeGeneratorUseCase. Every type looked up here must already be
 * resolvable from the locator when populateDependencies runs.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.generators.abt.AccountBarcodeGenerator;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.barcode.GenerateDynamicPayloadJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;

import java.util.Map;

/**
 * Module containing jobs for working with Account Barcode Generator Job (GetAccountBarcodeGeneratorUseCase)
 */
public class AccountBarcodeDisplayModule extends com.belsavik.justride.sdk.service_locator.module.Module {

    @Override
    protected void populateDependencies(
            ServiceLocator serviceLocator,
            Map<Binding, Object> dependencies) {

        // The factory is kept local and not added to the map, so the use case built below is its
        // only holder.
        AccountBarcodeGenerator.Factory generatorFactory =
                new AccountBarcodeGenerator.Factory(
                        serviceLocator.get(GenerateDynamicPayloadJob.class));

        addToMap(dependencies, new GetAccountBarcodeGeneratorUseCase(
                serviceLocator.get(GetLoginStatusUseCase.class),
                serviceLocator.get(BarcodeTokenStorage.class),
                generatorFactory,
                serviceLocator.get(ApiEntitlements.class)
        ));

    }

}
