package com.belsavik.justride.sdk.internal.models.storedvalue;

import java.util.List;

/**
 * The stored value pots (balances) of the rider's account.
 */
public class StoredValuePots {

    private final List<Pot> pots;

    public StoredValuePots(
            final List<Pot> pots) {
        this.pots = pots;
    }

    public List<Pot> getPots() {
        return pots;
    }
}
