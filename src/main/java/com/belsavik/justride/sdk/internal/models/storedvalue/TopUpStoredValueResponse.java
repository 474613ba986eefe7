package com.belsavik.justride.sdk.internal.models.storedvalue;

import com.belsavik.justride.sdk.models.common.Money;

/**
 * The payment service's confirmation of a top-up: the balance after it.
 */
public class TopUpStoredValueResponse {

    private Money balance;

    public Money getBalance() {
        return balance;
    }
}
