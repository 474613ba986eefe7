/*
 * Registers the barcode job factories with the service locator. One EncodeBarcodeJob is built here
 * and handed to GetBarcodeJob.Factory. GetBarcodeGeneratorJob and ApiEntitlements must already be
 * resolvable from the locator when populateDependencies runs.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class AndroidBarcodeJobsModule extends Module {

    @Override
    protected void populateDependencies(ServiceLocator locator, Map<Binding, Object> map) {
        // Not added to the map itself, so other code reaches it only through the GetBarcodeJob
        // factory.
        EncodeBarcodeJob encodeBarcodeJob = new EncodeBarcodeJob(
                locator.get(ExceptionToErrorConverter.class)
        );

        addToMap(map, new GetBarcodeJob.Factory(
                locator.get(GetBarcodeGeneratorJob.class),
                encodeBarcodeJob
        ));

        BarcodeGeneratorFactory barcodeGeneratorFactory = new BarcodeGeneratorFactory();
        addToMap(map, new GetBarcodeGeneratorUseCase.Factory(
                locator.get(GetBarcodeGeneratorJob.class),
                barcodeGeneratorFactory,
                locator.get(ApiEntitlements.class)
        ));
    }

}
