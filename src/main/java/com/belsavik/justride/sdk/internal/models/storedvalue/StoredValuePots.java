package com.belsavik.justride.sdk.internal.models.storedvalue;

/**
 * The stored value pots (balances) of the rider's account; the primary pot is the one spent and
 * topped up.
 */
public class StoredValuePots {

    private final Pot primary;

    public StoredValuePots(final Pot primary) {
        this.primary = primary;
    }

    public Pot getPrimary() {
        return primary;
    }
}
