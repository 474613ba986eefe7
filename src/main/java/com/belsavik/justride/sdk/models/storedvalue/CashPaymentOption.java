/*
 * Immutable description of one cash top-up method and its amount limits.
 */
package com.belsavik.justride.sdk.models.storedvalue;

/**
 * A cash top-up method, as the rider sees it.
 */
public class CashPaymentOption {

    private final String type;
    /**
     * Boxed Long limits, so either can be missing (null); the class stores them exactly as given.
     */
    private final Long lowerLimit;
    private final Long upperLimit;

    public CashPaymentOption(
            final String type,
            final Long lowerLimit,
            final Long upperLimit) {
        this.type = type;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    public String getType() {
        return type;
    }

    public Long getLowerLimit() {
        return lowerLimit;
    }

    public Long getUpperLimit() {
        return upperLimit;
    }
}
