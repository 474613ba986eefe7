/*
 * Records that an outside payment page has paid a finalised order and then syncs tickets. execute
 * refuses when SDK purchases are off or the order id is not in the finalised orders cache.
 * Otherwise it marks the order paid in OrderProgressStore and runs the ticket sync, whose failure,
 * if any, is the result's only content.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.models.purchase.ExternalPaymentRequest;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.state.FinalisedOrdersCache;

/**
 * Called after an outside payment page has paid a finalised order: marks it paid and syncs the
 * wallet so the new tickets arrive.
 */
public class CompleteExternalPaymentRequestUseCase implements UseCase<Void> {

    private final Factory factory;
    private final ExternalPaymentRequest request;

    private CompleteExternalPaymentRequestUseCase(final Factory factory, final ExternalPaymentRequest request) {
        this.factory = factory;
        this.request = request;
    }

    @Override
    public JobResult<Void> execute() {
        if (!factory.purchaseModes.isSDKPurchaseModeAvailable()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND,
                    "Purchases through the SDK are not enabled for this brand"));
        }
        final String orderId = request.getFinalisedOrderId();
        // Only the order id is read from the request; its path, headers and body play no part
        // here.
        if (factory.finalisedOrdersCache.getFinalisedOrderById(orderId) == null) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_ORDER_FOUND_WITH_GIVEN_ID, "No finalised order " + orderId));
        }
        // Set straight to paid without initiatePayment, and before the sync, so a failed sync
        // still leaves the order paid and a later initiatePayment for it is refused with Order
        // already paid.
        factory.orderProgressStore.succeedPayment(orderId);
        final JobResult<WalletStatus> synced = factory.syncTicketsJobExecutor.execute();
        // The wallet status is dropped; a successful sync gives a result with neither success nor
        // failure.
        return new JobResult<>(null, synced.getFailure());
    }

    public static class Factory {
        private final FinalisedOrdersCache finalisedOrdersCache;
        private final OrderProgressStore orderProgressStore;
        private final PurchaseModes purchaseModes;
        private final SyncTicketsJobExecutor syncTicketsJobExecutor;

        public Factory(final FinalisedOrdersCache finalisedOrdersCache,
                       final OrderProgressStore orderProgressStore,
                       final PurchaseModes purchaseModes,
                       final SyncTicketsJobExecutor syncTicketsJobExecutor) {
            this.finalisedOrdersCache = finalisedOrdersCache;
            this.orderProgressStore = orderProgressStore;
            this.purchaseModes = purchaseModes;
            this.syncTicketsJobExecutor = syncTicketsJobExecutor;
        }

        public CompleteExternalPaymentRequestUseCase create(final ExternalPaymentRequest request) {
            return new CompleteExternalPaymentRequestUseCase(this, request);
        }
    }
}
