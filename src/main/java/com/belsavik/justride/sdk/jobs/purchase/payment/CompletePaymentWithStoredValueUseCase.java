/*
 * Pays one finalised order from stored value in a fixed order. prepareForStoredValuePayment checks
 * entitlement, mode, order, login and wallet id, and initiatePayment then claims the order. The
 * request is built from the prepared order and sent, and the order is marked failed or succeeded
 * by the outcome.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentVariables;
import com.belsavik.justride.sdk.internal.models.purchase.StoredValuePurchaseRequest;
import com.belsavik.justride.sdk.internal.models.purchase.StoredValuePurchaseResponse;
import com.belsavik.justride.sdk.jobs.JobResult;

import java.util.UUID;

/**
 * Pays a finalised order from the account's stored value.
 */
public class CompletePaymentWithStoredValueUseCase {

    private final PrepareForPaymentJob prepareForPaymentJob;
    private final MakePurchaseJob makePurchaseJob;
    private final OrderProgressStore orderProgressStore;

    public CompletePaymentWithStoredValueUseCase(final PrepareForPaymentJob prepareForPaymentJob,
                                                 final MakePurchaseJob makePurchaseJob,
                                                 final OrderProgressStore orderProgressStore) {
        this.prepareForPaymentJob = prepareForPaymentJob;
        this.makePurchaseJob = makePurchaseJob;
        this.orderProgressStore = orderProgressStore;
    }

    public JobResult<Void> completePurchase(final String finalisedOrderId) {
        final JobResult<PaymentVariables> prepared = prepareForPaymentJob.prepareForStoredValuePayment(finalisedOrderId);
        if (prepared.hasFailed()) {
            return new JobResult<>(null, prepared.getFailure());
        }
        // Claimed only after the checks pass, so a refused check leaves no progress entry; an
        // order already in progress or paid is refused with the store's own error.
        final JobResult<Void> started = orderProgressStore.initiatePayment(finalisedOrderId);
        if (started.hasFailed()) {
            return started;
        }
        final FinalisedOrderInternal order = prepared.getSuccess().getFinalisedOrderInternal();
        // A fresh random UUID is made per attempt, so a retry after a failure sends a different
        // id.
        final StoredValuePurchaseRequest request = new StoredValuePurchaseRequest(
                UUID.randomUUID().toString(),
                prepared.getSuccess().getAppId(),
                PurchaseUtils.getAccountIdNullSafe(prepared.getSuccess().getLoginStatus()),
                order.getPaymentDue(),
                order.getLineItems(),
                order.getStoredValueLedgerPosition());
        // Needs at least one line item: the first one's product gives the sub-brand for the whole
        // order.
        final JobResult<StoredValuePurchaseResponse> result = makePurchaseJob.storedValuePurchase(
                order.getLineItems().get(0).getProduct().getSubBrandId(), request);
        if (result.hasFailed()) {
            // Marking failed, not leaving it in progress, lets a later attempt for the same order
            // pass initiatePayment.
            orderProgressStore.failPayment(finalisedOrderId);
            return new JobResult<>(null, result.getFailure());
        }
        orderProgressStore.succeedPayment(finalisedOrderId);
        return new JobResult<>(null, null);
    }
}
