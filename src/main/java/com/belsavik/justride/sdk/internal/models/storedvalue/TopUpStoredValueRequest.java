package com.belsavik.justride.sdk.internal.models.storedvalue;

import com.belsavik.justride.sdk.models.common.Money;

/**
 * Body of a stored value top-up: which offered top-up (its request id) and how much.
 */
public class TopUpStoredValueRequest {

    private final String topUpRequestId;
    private final Money amount;

    public TopUpStoredValueRequest(final String topUpRequestId, final Money amount) {
        this.topUpRequestId = topUpRequestId;
        this.amount = amount;
    }

    public String getTopUpRequestId() {
        return topUpRequestId;
    }

    public Money getAmount() {
        return amount;
    }
}
