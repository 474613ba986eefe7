package com.belsavik.justride.sdk.jobs.purchase.payment;

/**
 * Payment data that can't be turned into a payment: a kind the SDK doesn't take, or secure card
 * details that are no longer in memory.
 */
public class PaymentDataException extends Exception {

    public PaymentDataException(final String message) {
        super(message);
    }
}
