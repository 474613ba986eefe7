/*
 * Registers the stored-value use cases and jobs: balance info, top-up info, external top-up
 * requests and cash barcode payloads. It reads the brand id from the SDK configuration once and
 * passes it to the three objects that need it. It builds a single PrepareForTopUpJob that is
 * registered and also shared by the external top-up and barcode use cases. Every other
 * collaborator comes from the service locator, so each must already be resolvable when this module
 * runs.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.jobs.purchase.finalise.GooglePayFactory;
import com.belsavik.justride.sdk.jobs.purchase.get.GetExternalFOrcHeadersJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.OrderProgressStore;
import com.belsavik.justride.sdk.jobs.purchase.payment.PaymentOptionsInternalFactory;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.justride.sdk.state.TopUpInfoCache;

import java.util.Map;

/**
 * The account's stored value: balance, top-up info, outside top-up requests and cash barcodes.
 */
public class AndroidStoredValueJobsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        final String brandId = serviceLocator.get(SdkConfiguration.class).getBrandId();
        final JsonConverter jsonConverter = serviceLocator.get(JsonConverter.class);
        final GetLoginStatusUseCase getLoginStatusUseCase = serviceLocator.get(GetLoginStatusUseCase.class);
        // This one instance serves the map and both top-up use cases below, so all of them run the
        // same checks against the same collaborators.
        final PrepareForTopUpJob prepareForTopUpJob = new PrepareForTopUpJob(
                serviceLocator.get(TopUpInfoCache.class), getLoginStatusUseCase, serviceLocator.get(GetWalletIdUseCase.class));
        addToMap(dependencies, prepareForTopUpJob);
        addToMap(dependencies, new GetStoredValueInfoUseCase(getLoginStatusUseCase, serviceLocator.get(ETAHttpJob.class),
                jsonConverter, serviceLocator.get(ApiEntitlements.class)));
        // Registered on its own and also wrapped by GetTopUpInfoUseCase, which turns its internal
        // result into the public top-up info.
        final GetTopUpInfoInternalJob getTopUpInfoInternalJob = new GetTopUpInfoInternalJob(
                serviceLocator.get(PurchaseModes.class), getLoginStatusUseCase, jsonConverter,
                serviceLocator.get(PlatformUUIDGenerator.class), serviceLocator.get(TopUpInfoCache.class),
                serviceLocator.get(FOrcHttpJob.class), serviceLocator.get(ApiEntitlements.class),
                serviceLocator.get(PaymentOptionsInternalFactory.class),
                serviceLocator.get(PlatformGeolocationService.class), brandId);
        addToMap(dependencies, getTopUpInfoInternalJob);
        addToMap(dependencies, new GetTopUpInfoUseCase(getTopUpInfoInternalJob,
                new TopUpInfoFactory(serviceLocator.get(GooglePayFactory.class))));
        // The external top-up request needs the prepare job, a data token and the payment
        // service's external headers, plus the brand id for the request path.
        addToMap(dependencies, new GetExternalTopUpRequestUseCase(prepareForTopUpJob,
                serviceLocator.get(GetTokenJob.class), serviceLocator.get(GetExternalFOrcHeadersJob.class), brandId));
        // The barcode job is built here and not registered, so only this use case uses it. It
        // posts through plain HTTP jobs with the common headers.
        addToMap(dependencies, new GetInCommBarcodePayloadUseCase(
                new GetInCommBarcodePayloadJob(serviceLocator.get(PlainHttpJob.Factory.class),
                        serviceLocator.get(CommonHeadersProvider.class), jsonConverter),
                prepareForTopUpJob,
                serviceLocator.get(OrderProgressStore.class),
                serviceLocator.get(PlatformUUIDGenerator.class),
                brandId));
    }
}
