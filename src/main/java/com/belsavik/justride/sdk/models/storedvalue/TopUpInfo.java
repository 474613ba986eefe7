/*
 * Immutable bundle of the top-up request id, current balance, minimum and maximum top-up, and
 * payment options. It has no equals or hashCode, so two instances with the same values compare
 * unequal.
 */
package com.belsavik.justride.sdk.models.storedvalue;

import com.belsavik.justride.sdk.models.common.Money;

/**
 * What the rider can top up: the id to top up under, the balance now, the allowed amounts, and
 * how to pay.
 */
public class TopUpInfo {

    /**
     * Id that later top-up steps refer back to.
     */
    private final String topUpRequestId;
    private final Money currentBalance;
    /**
     * Minimum and maximum are each a Money with its own currency code; this class does not compare
     * them or check their currencies.
     */
    private final Money minimumTopUp;
    private final Money maximumTopUp;
    private final TopUpPaymentOptions paymentOptions;

    public TopUpInfo(final String topUpRequestId,
                     final Money currentBalance,
                     final Money minimumTopUp,
                     final Money maximumTopUp,
                     final TopUpPaymentOptions paymentOptions) {
        this.topUpRequestId = topUpRequestId;
        this.currentBalance = currentBalance;
        this.minimumTopUp = minimumTopUp;
        this.maximumTopUp = maximumTopUp;
        this.paymentOptions = paymentOptions;
    }

    public String getTopUpRequestId() {
        return topUpRequestId;
    }

    public Money getCurrentBalance() {
        return currentBalance;
    }

    public Money getMinimumTopUp() {
        return minimumTopUp;
    }

    public Money getMaximumTopUp() {
        return maximumTopUp;
    }

    public TopUpPaymentOptions getPaymentOptions() {
        return paymentOptions;
    }
}
