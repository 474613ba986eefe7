/*
 * Immutable bundle of what a top-up needs: payment options, the current balance, the smallest and
 * largest top-up amounts, the request id and the ledger position. All are set once in the
 * constructor and read back unchanged through getters.
 */
package com.belsavik.justride.sdk.internal.models.storedvalue;

import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal;
import com.belsavik.justride.sdk.models.common.Money;

/**
 * What a stored value top-up can be: how to pay, the balance now, the allowed amounts, and the id
 * the top-up is made under.
 */
public class TopUpInfoInternal {

    private final PaymentOptionsInternal paymentOptionsInternal;
    private final Money currentBalance;
    /**
     * Bounds for the top-up amount; nothing here checks that the minimum is not above the maximum,
     * or that an amount falls between them.
     */
    private final Money minimumTopUp;
    private final Money maximumTopUp;
    private final String topUpRequestId;
    private final String ledgerPosition;

    /**
     * No validation or copying: null arguments are stored as null and returned as null by the
     * getters.
     */
    public TopUpInfoInternal(final PaymentOptionsInternal paymentOptionsInternal,
                             final Money currentBalance,
                             final Money minimumTopUp,
                             final Money maximumTopUp,
                             final String topUpRequestId,
                             final String ledgerPosition) {
        this.paymentOptionsInternal = paymentOptionsInternal;
        this.currentBalance = currentBalance;
        this.minimumTopUp = minimumTopUp;
        this.maximumTopUp = maximumTopUp;
        this.topUpRequestId = topUpRequestId;
        this.ledgerPosition = ledgerPosition;
    }

    public PaymentOptionsInternal getPaymentOptionsInternal() {
        return paymentOptionsInternal;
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

    public String getTopUpRequestId() {
        return topUpRequestId;
    }

    public String getLedgerPosition() {
        return ledgerPosition;
    }
}
