/*
 * Gives the order and payment steps as asynchronous calls. Each method looks up its job or use
 * case in the ServiceLocator on the caller's thread and wraps it as a UseCase. It then hands that
 * use case and the callback to the shared UseCaseExecutor, which runs it on a worker thread and
 * reports on the main thread. The parameter types chain the steps: an OrderSummary goes into
 * finaliseOrder. The FinalisedOrder it returns feeds either completePurchase or
 * getExternalPaymentRequest, whose result completeExternalPaymentRequest takes. Saved cards are
 * listed and removed apart from any order.
 */
package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.purchase.create.CreateOrderJob;
import com.belsavik.justride.sdk.jobs.purchase.finalise.AndroidFinaliseOrderUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.GetExternalPaymentRequestUseCase;
import com.belsavik.justride.sdk.jobs.purchase.get.GetSavedCardsUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.CompleteExternalPaymentRequestUseCase;
import com.belsavik.justride.sdk.jobs.purchase.payment.CompletePurchaseUseCase;
import com.belsavik.justride.sdk.jobs.purchase.update.AddProductToOrderUseCase;
import com.belsavik.justride.sdk.jobs.purchase.update.RemoveSavedCardUseCase;
import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.ExternalPaymentRequest;
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.PaymentData;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.List;

/**
 * Orders and payment: an order is created from product selection keys, filled, finalised (fees
 * and payment options fixed) and then paid, by card or through an outside payment page.
 */
public class PurchaseUseCases {

    /**
     * Lookups through this locator happen when a method is called, before the use case is queued.
     */
    private final ServiceLocator serviceLocator;
    private final UseCaseExecutor useCaseExecutor;

    /**
     * Package-private, so only SDK classes in this package can create a group.
     */
    PurchaseUseCases(final ServiceLocator serviceLocator, final UseCaseExecutor useCaseExecutor) {
        this.serviceLocator = serviceLocator;
        this.useCaseExecutor = useCaseExecutor;
    }

    /**
     * The selection keys are captured as given; an empty list is passed straight to
     * CreateOrderJob, which decides the outcome.
     */
    public void createOrder(final List<String> selectionKeys, final UseCaseCallback<OrderSummary> callback) {
        final CreateOrderJob createOrderJob = serviceLocator.get(CreateOrderJob.class);
        // The lambda defers createOrder until the executor's worker thread runs it; only the job
        // lookup above runs on the caller's thread.
        final UseCase<OrderSummary> useCase = () -> createOrderJob.createOrder(selectionKeys);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Only orderSummary's order id is used, and it is read now. A null orderSummary therefore
     * throws NullPointerException on the caller's thread before anything is queued. The boxed
     * quantity is passed on unchanged.
     */
    public void addProductToOrder(final OrderSummary orderSummary,
                                  final ProductSummary productSummary,
                                  final Integer quantity,
                                  final UseCaseCallback<OrderSummary> callback) {
        // The factory builds a ready UseCase from its arguments, so unlike createOrder no lambda
        // is needed.
        final UseCase<OrderSummary> useCase = serviceLocator.get(AddProductToOrderUseCase.Factory.class)
                .create(orderSummary.getOrderId(), productSummary, quantity);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * The whole OrderSummary is passed, not just its id; the FinalisedOrder that comes back is
     * what both payment paths take.
     */
    public void finaliseOrder(final OrderSummary orderSummary, final UseCaseCallback<FinalisedOrder> callback) {
        final AndroidFinaliseOrderUseCase finaliseOrderUseCase = serviceLocator.get(AndroidFinaliseOrderUseCase.class);
        final UseCase<FinalisedOrder> useCase = () -> finaliseOrderUseCase.getFinalisedOrder(orderSummary);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * The finalised order id is read now on the caller's thread, so a null finalisedOrder fails
     * before queuing.
     */
    public void getExternalPaymentRequest(final FinalisedOrder finalisedOrder,
                                          final UseCaseCallback<ExternalPaymentRequest> callback) {
        final UseCase<ExternalPaymentRequest> useCase = serviceLocator.get(GetExternalPaymentRequestUseCase.Factory.class)
                .create(finalisedOrder.getFinalisedOrderId());
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Takes the request that getExternalPaymentRequest produced; on success the callback gets a
     * Void response, which can only be null.
     */
    public void completeExternalPaymentRequest(final ExternalPaymentRequest request, final UseCaseCallback<Void> callback) {
        final UseCase<Void> useCase = serviceLocator.get(CompleteExternalPaymentRequestUseCase.Factory.class).create(request);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * Card path: paymentData and purchaseOptions are captured as given. Unlike
     * getExternalPaymentRequest, the order id is read inside the lambda, so only when the use case
     * runs.
     */
    public void completePurchase(final FinalisedOrder finalisedOrder,
                                 final PaymentData paymentData,
                                 final PurchaseOptions purchaseOptions,
                                 final UseCaseCallback<Void> callback) {
        final CompletePurchaseUseCase completePurchaseUseCase = serviceLocator.get(CompletePurchaseUseCase.class);
        final UseCase<Void> useCase = () -> completePurchaseUseCase.completePurchase(
                finalisedOrder.getFinalisedOrderId(), paymentData, purchaseOptions);
        useCaseExecutor.execute(useCase, callback);
    }

    /**
     * The resolved GetSavedCardsUseCase is handed over itself as the UseCase<List<Card>>, with no
     * wrapping lambda.
     */
    public void getSavedCards(final UseCaseCallback<List<Card>> callback) {
        useCaseExecutor.execute(serviceLocator.get(GetSavedCardsUseCase.class), callback);
    }

    /**
     * The Card is captured whole and passed to the use case when it runs.
     */
    public void removeSavedCard(final Card card, final UseCaseCallback<Void> callback) {
        final RemoveSavedCardUseCase removeSavedCardUseCase = serviceLocator.get(RemoveSavedCardUseCase.class);
        final UseCase<Void> useCase = () -> removeSavedCardUseCase.removeSavedCard(card);
        useCaseExecutor.execute(useCase, callback);
    }
}
