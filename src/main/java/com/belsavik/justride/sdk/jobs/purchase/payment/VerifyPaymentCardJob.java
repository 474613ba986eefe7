package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.helpers.LuhnAlgorithm;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.purchase.NewCardPaymentData;
import com.belsavik.justride.sdk.models.purchase.PaymentData;

/**
 * Refuses a new card whose number fails the Luhn check before anything is sent. Other payment data
 * passes; the provider checks it.
 */
public class VerifyPaymentCardJob {

    private final LuhnAlgorithm luhnAlgorithm;

    public VerifyPaymentCardJob(final LuhnAlgorithm luhnAlgorithm) {
        this.luhnAlgorithm = luhnAlgorithm;
    }

    public JobResult<Void> verify(final PaymentData paymentData) {
        if (paymentData instanceof NewCardPaymentData
                && !luhnAlgorithm.isValid(((NewCardPaymentData) paymentData).getFullPAN())) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_FAILED_MAKING_PAYMENT, "Invalid card number"));
        }
        return new JobResult<>(null, null);
    }
}
