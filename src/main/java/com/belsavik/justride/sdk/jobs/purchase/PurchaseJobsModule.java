/*
 * Assembles the purchase flow: creating, updating and reading orders, finalising them, completing
 * payment by card, 3DS, stored value or external request, and listing or removing saved cards.
 * populateDependencies builds each object after the ones its constructor needs and then hands the
 * public ones to addToMap. Several instances (one OrderProgressStore, MakePurchaseJob,
 * PrepareForPaymentJob, ProductSummary.Factory and GetAccountIdForPaymentsJob) go into more than
 * one consumer, so those consumers share them. FinaliseOrderJob and ProductLookupJob.Factory are
 * cached in fields, so every populate call on the same module returns the first instances built.
 */
package com.belsavik.justride.sdk.jobs.purchase;

import com.belsavik.justride.sdk.api.broker.fee.CalculateFeeClient;
import com.belsavik.justride.sdk.api.broker.product.lookup.ProductLookupClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.helpers.LuhnAlgorithm;
import com.belsavik.justride.sdk.internal.models.purchase.CalculateFeeRequest;
import com.belsavik.justride.sdk.internal.models.purchase.ProductLookupRequest;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.brand_data.StationsRepository;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetDestinationStationsUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.jobs.purchase.create.CreateOrderJob;
import com.belsavik.justride.sdk.jobs.purchase.filter.FilterSupportedProductsFunction;
import com.belsavik.justride.sdk.jobs.purchase.finalise.FinaliseOrderJob;
import com.belsavik.justride.sdk.jobs.purchase.finalise.LineItemListFactory;
import com.belsavik.justride.sdk.jobs.purchase.get.GetAccountIdForPaymentsJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetExternalFOrcHeadersJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetExternalOrderRequestUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.GetExternalPaymentRequestUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.GetFeeJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetFinalisedOrderByIdUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.GetOrderSummaryByIdUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.GetPaymentOptionsJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetSavedCardsUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.LineItemSummaryListFactory;
import com.belsavik.justride.sdk.jobs.purchase.get.OrderItemListFactory;
import com.belsavik.justride.sdk.jobs.purchase.get.ProductLookupJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.Complete3DSPurchaseUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.CompleteExternalOrderRequestUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.CompleteExternalPaymentRequestUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.CompletePaymentWithStoredValueUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.CompletePurchaseUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.MakePurchaseJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.OrderProgressStore;
import com.belsavik.justride.sdk.jobs.purchase.payment.PaymentDataFactory;
import com.belsavik.justride.sdk.jobs.purchase.payment.PaymentOptionsInternalFactory;
import com.belsavik.justride.sdk.jobs.purchase.payment.PrepareForPaymentJob;
import com.belsavik.justride.sdk.jobs.purchase.payment.PurchaseResponseV2Transformer;
import com.belsavik.justride.sdk.jobs.purchase.payment.VerifyPaymentCardJob;
import com.belsavik.justride.sdk.jobs.purchase.update.AddProductToOrderUseCase;
import com.belsavik.justride.sdk.jobs.purchase.update.RemoveProductFromOrderUseCase;
import com.belsavik.justride.sdk.jobs.purchase.update.RemoveSavedCardUseCase;
import com.belsavik.justride.sdk.jobs.purchase.update.UpdateOrderJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.platform.crypto.PlatformUUIDGenerator;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedMemoryStorage;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;
import com.belsavik.justride.sdk.state.FinalisedOrdersCache;
import com.belsavik.justride.sdk.state.OrdersCache;

import java.util.List;
import java.util.Map;

public class PurchaseJobsModule extends Module {

    /**
     * Passed unchanged to GetPaymentOptionsJob, GetExternalPaymentRequestUseCase.Factory,
     * MakePurchaseJob, GetSavedCardsUseCase and RemoveSavedCardUseCase.
     */
    private final String brandId;
    /**
     * Null until getFinaliseOrderJob first runs; after that the same job is returned, still
     * holding the dependencies from that first call.
     */
    private FinaliseOrderJob finaliseOrderJob;
    /**
     * Null until getProductLookupJobFactory first runs; it is called twice per populate, and this
     * cache makes both calls return one factory.
     */
    private ProductLookupJob.Factory productLookupJobFactory;

    public PurchaseJobsModule(final String brandId) {
        this.brandId = brandId;
    }

    /**
     * Its arguments are used only while finaliseOrderJob is null. A later call with different
     * arguments gets the earlier job back unchanged, built with the first call's account-id job,
     * line item factory and payment options factory.
     */
    private FinaliseOrderJob getFinaliseOrderJob(
            final ServiceLocator serviceLocator,
            final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob,
            final LineItemListFactory lineItemListFactory,
            final PaymentOptionsInternalFactory paymentOptionsInternalFactory
    ) {
        if (finaliseOrderJob == null) {
            // Used only inside the GetFeeJob.Factory below, so it never reaches the instances map.
            final LineItemSummaryListFactory lineItemSummaryListFactory = new LineItemSummaryListFactory();
            GetFeeJob.Factory getFeeJobFactory = new GetFeeJob.Factory(
                    serviceLocator.get(CalculateFeeClient.class),
                    new CalculateFeeRequest.Factory(),
                    lineItemSummaryListFactory
            );
            // Needs FOrcHttpJob from the locator, such as the one FOrcHttpJobsModule adds. This
            // job is reachable only through FinaliseOrderJob, not through the instances map.
            GetPaymentOptionsJob getPaymentOptionsJob = new GetPaymentOptionsJob(
                    serviceLocator.get(JsonConverter.class),
                    serviceLocator.get(FOrcHttpJob.class),
                    brandId
            );

            finaliseOrderJob = new FinaliseOrderJob(
                    getFeeJobFactory,
                    serviceLocator.get(GetLoginStatusUseCase.class),
                    getAccountIdForPaymentsJob,
                    getPaymentOptionsJob,
                    serviceLocator.get(FinalisedOrdersCache.class),
                    lineItemListFactory,
                    serviceLocator.get(OrdersCache.class),
                    serviceLocator.get(PurchaseModes.class),
                    serviceLocator.get(PlatformUUIDGenerator.class),
                    paymentOptionsInternalFactory,
                    serviceLocator.get(PlatformGeolocationService.class)
            );
        }
        return finaliseOrderJob;
    }

    /**
     * Lazily creates the factory on first call and returns the cached one afterwards. The
     * ProductLookupClient is therefore looked up only once per module instance.
     */
    private ProductLookupJob.Factory getProductLookupJobFactory(ServiceLocator serviceLocator) {
        if (productLookupJobFactory == null) {
            productLookupJobFactory = new ProductLookupJob.Factory(
                    new ProductLookupRequest.Factory(),
                    serviceLocator.get(ProductLookupClient.class)
            );
        }
        return productLookupJobFactory;
    }

    /**
     * Statements run in dependency order: every local passed into a later constructor is created
     * above it, so moving a construction below its first use will not compile.
     */
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator,
                                        final Map<Binding, Object> instances) {

        // One instance feeds LineItemListFactory, OrderSummary.Factory and CreateOrderJob, so all
        // of them build product summaries with the same StationsRepository.
        ProductSummary.Factory productSummaryFactory = new ProductSummary.Factory(
            serviceLocator.get(StationsRepository.class)
        );
        LineItemListFactory lineItemListFactory = new LineItemListFactory(
                productSummaryFactory
        );
        OrderSummary.Factory orderSummaryFactory = new OrderSummary.Factory(
                lineItemListFactory,
                productSummaryFactory
        );
        // Used only by GetExternalOrderRequestUseCase.Factory and not registered.
        OrderItemListFactory orderItemListFactory = new OrderItemListFactory();
        // A single store is passed to the external payment completion factory, the stored-value,
        // card and 3DS completion use cases, and is also registered. Every one of them and any
        // locator consumer see the same order progress state.
        OrderProgressStore orderProgressStore = new OrderProgressStore();

        // Resolved by type plus the name "supportedFeatureList", so a List bound under that name
        // must exist. The same function goes to CreateOrderJob and is registered.
        FilterSupportedProductsFunction filterSupportedProductsFunction = new FilterSupportedProductsFunction(
                serviceLocator.get(List.class, "supportedFeatureList")
        );

        // getProductLookupJobFactory here returns the same factory that is later registered, so
        // CreateOrderJob and locator users share it.
        CreateOrderJob createOrderJob = new CreateOrderJob(
                serviceLocator.get(CurrentTimeProvider.class),
                serviceLocator.get(OrdersCache.class),
                getProductLookupJobFactory(serviceLocator),
                productSummaryFactory,
                filterSupportedProductsFunction,
                serviceLocator.get(GetDestinationStationsUseCase.Factory.class),
                serviceLocator.get(PlatformUUIDGenerator.class)
        );
        // Shared by the add-product and remove-product factories. It is itself not registered.
        UpdateOrderJob.Factory updateOrderJobFactory = new UpdateOrderJob.Factory();
        AddProductToOrderUseCase.Factory addProductToOrderUseCaseFactory = new AddProductToOrderUseCase.Factory(
                orderSummaryFactory,
                updateOrderJobFactory,
                serviceLocator.get(OrdersCache.class)
        );
        RemoveProductFromOrderUseCase.Factory removeProductFromOrderUseCaseFactory = new RemoveProductFromOrderUseCase.Factory(
                serviceLocator.get(OrdersCache.class),
                updateOrderJobFactory,
                orderSummaryFactory
        );
        // Serves both as a dependency of the external payment request factory and as a registered
        // instance.
        GetFinalisedOrderByIdUseCase getFinalisedOrderByIdUseCase = new GetFinalisedOrderByIdUseCase(
                serviceLocator.get(FinalisedOrdersCache.class)
        );
        GetOrderSummaryByIdUseCase.Factory getOrderSummaryByIdUseCaseFactory = new GetOrderSummaryByIdUseCase.Factory(
                serviceLocator.get(OrdersCache.class),
                orderSummaryFactory
        );

        // Combines the common headers with local environment info; the external payment request
        // factory depends on it and it is registered too.
        GetExternalFOrcHeadersJob getExternalFOrcHeadersJob = new GetExternalFOrcHeadersJob(
                serviceLocator.get(CommonHeadersProvider.class),
                serviceLocator.get(GetLocalEnvironmentInfoUseCase.class)
        );
        GetExternalPaymentRequestUseCase.Factory getExternalPaymentRequestUseCaseFactory = new GetExternalPaymentRequestUseCase.Factory(
                getFinalisedOrderByIdUseCase,
                serviceLocator.get(GetTokenJob.class),
                serviceLocator.get(PurchaseModes.class),
                brandId,
                serviceLocator.get(GetLoginStatusUseCase.class),
                serviceLocator.get(GetWalletIdUseCase.class),
                getExternalFOrcHeadersJob
        );
        GetExternalOrderRequestUseCase.Factory getExternalOrderRequestUseCaseFactory = new GetExternalOrderRequestUseCase.Factory(
                serviceLocator.get(OrdersCache.class),
                serviceLocator.get(GetLoginStatusUseCase.class),
                orderItemListFactory,
                serviceLocator.get(PurchaseModes.class),
                serviceLocator.get(GetWalletIdUseCase.class)
        );

        // One MakePurchaseJob backs the stored-value, card and 3DS completion use cases and is
        // registered. Changing its dependencies affects all three payment paths.
        MakePurchaseJob makePurchaseJob = new MakePurchaseJob(
                serviceLocator.get(JsonConverter.class),
                serviceLocator.get(SyncTicketsJobExecutor.class),
                serviceLocator.get(FOrcHttpJob.class),
                serviceLocator.get(PlatformGeolocationService.class),
                brandId
        );

        // Checks cards with the locator's LuhnAlgorithm, and the prepare step below receives this
        // same instance.
        VerifyPaymentCardJob verifyPaymentCardJob = new VerifyPaymentCardJob(
                serviceLocator.get(LuhnAlgorithm.class)
        );
        // Shared by the same three completion use cases as MakePurchaseJob, so payment preparation
        // runs through one set of purchase modes, entitlements and caches.
        PrepareForPaymentJob prepareForPaymentJob = new PrepareForPaymentJob(
                serviceLocator.get(PurchaseModes.class),
                serviceLocator.get(ApiEntitlements.class),
                serviceLocator.get(FinalisedOrdersCache.class),
                serviceLocator.get(GetWalletIdUseCase.class),
                serviceLocator.get(GetLoginStatusUseCase.class),
                verifyPaymentCardJob
        );

        // Given only to Complete3DSPurchaseUseCase and never registered.
        PurchaseResponseV2Transformer purchaseResponseV2Transformer = new PurchaseResponseV2Transformer();

        CompleteExternalPaymentRequestUseCase.Factory completeExternalPaymentRequestUseCaseFactory = new CompleteExternalPaymentRequestUseCase.Factory(
                serviceLocator.get(FinalisedOrdersCache.class),
                orderProgressStore,
                serviceLocator.get(PurchaseModes.class),
                serviceLocator.get(SyncTicketsJobExecutor.class)
        );
        CompleteExternalOrderRequestUseCase.Factory completeExternalOrderRequestUseCaseFactory = new CompleteExternalOrderRequestUseCase.Factory(
                serviceLocator.get(PurchaseModes.class),
                serviceLocator.get(SyncTicketsJobExecutor.class)
        );

        // Built here, after the cases above, yet it is also used by the saved-card use cases below
        // and by getFinaliseOrderJob. That last use takes effect only on the first populate.
        GetAccountIdForPaymentsJob getAccountIdForPaymentsJob = new GetAccountIdForPaymentsJob(
                serviceLocator.get(GetLoginStatusUseCase.class),
                serviceLocator.get(GetWalletIdUseCase.class)
        );

        GetSavedCardsUseCase getSavedCardsUseCase = new GetSavedCardsUseCase(
                serviceLocator.get(PurchaseModes.class),
                getAccountIdForPaymentsJob,
                serviceLocator.get(JsonConverter.class),
                serviceLocator.get(FOrcHttpJob.class),
                brandId
        );

        RemoveSavedCardUseCase removeSavedCardUseCase = new RemoveSavedCardUseCase(
                serviceLocator.get(PurchaseModes.class),
                getAccountIdForPaymentsJob,
                serviceLocator.get(FOrcHttpJob.class),
                brandId
        );

        // The same factory goes into FinaliseOrderJob through getFinaliseOrderJob and is
        // registered on its own.
        PaymentOptionsInternalFactory paymentOptionsInternalFactory = new PaymentOptionsInternalFactory();

        CompletePaymentWithStoredValueUseCase completePaymentWithStoredValueUseCase = new CompletePaymentWithStoredValueUseCase(
            prepareForPaymentJob,
            makePurchaseJob,
            orderProgressStore
        );

        // Shared by the card and 3DS completion use cases, which also receive the same encrypted
        // memory storage type from the locator.
        PaymentDataFactory paymentDataFactory = new PaymentDataFactory(
                serviceLocator.get(PlatformEncryptedMemoryStorage.class)
        );

        CompletePurchaseUseCase completePurchaseUseCase = new CompletePurchaseUseCase(
                makePurchaseJob,
                orderProgressStore,
                serviceLocator.get(PlatformUUIDGenerator.class),
                prepareForPaymentJob,
                paymentDataFactory,
                serviceLocator.get(ExceptionToErrorConverter.class),
                serviceLocator.get(PlatformEncryptedMemoryStorage.class)
        );

        Complete3DSPurchaseUseCase complete3DSPurchaseUseCase = new Complete3DSPurchaseUseCase(
                makePurchaseJob,
                orderProgressStore,
                serviceLocator.get(PlatformUUIDGenerator.class),
                prepareForPaymentJob,
                paymentDataFactory,
                serviceLocator.get(ExceptionToErrorConverter.class),
                serviceLocator.get(PlatformEncryptedMemoryStorage.class),
                purchaseResponseV2Transformer
        );

        // Only the objects passed to addToMap are published. ProductSummary.Factory,
        // LineItemListFactory, OrderSummary.Factory, OrderItemListFactory, UpdateOrderJob.Factory
        // and the response transformer stay reachable only through the objects that hold them.
        addToMap(instances, addProductToOrderUseCaseFactory);
        addToMap(instances, completeExternalOrderRequestUseCaseFactory);
        addToMap(instances, completeExternalPaymentRequestUseCaseFactory);
        addToMap(instances, createOrderJob);
        addToMap(instances, getExternalOrderRequestUseCaseFactory);
        addToMap(instances, getExternalPaymentRequestUseCaseFactory);
        addToMap(instances, getFinalisedOrderByIdUseCase);
        addToMap(instances, getOrderSummaryByIdUseCaseFactory);
        addToMap(instances, removeProductFromOrderUseCaseFactory);

        // Called last so its arguments already exist. On a repeated populate this returns the
        // cached job and ignores the new arguments.
        addToMap(instances, getFinaliseOrderJob(
                serviceLocator,
                getAccountIdForPaymentsJob,
                lineItemListFactory,
                paymentOptionsInternalFactory
        ));
        // Returns the factory already built for CreateOrderJob above rather than a new one.
        addToMap(instances, getProductLookupJobFactory(serviceLocator));
        addToMap(instances, filterSupportedProductsFunction);
        addToMap(instances, getSavedCardsUseCase);
        addToMap(instances, removeSavedCardUseCase);
        addToMap(instances, verifyPaymentCardJob);
        addToMap(instances, prepareForPaymentJob);
        addToMap(instances, makePurchaseJob);
        addToMap(instances, orderProgressStore);
        addToMap(instances, getAccountIdForPaymentsJob);
        addToMap(instances, paymentOptionsInternalFactory);
        addToMap(instances, completePaymentWithStoredValueUseCase);
        addToMap(instances, completePurchaseUseCase);
        addToMap(instances, complete3DSPurchaseUseCase);
        addToMap(instances, getExternalFOrcHeadersJob);
        // Registered so other consumers can use the same factory as the card and 3DS completion
        // use cases.
        addToMap(instances, paymentDataFactory);
    }

}
