/*
 * Holds a pair of optional time bounds that cannot be changed after construction; either bound may
 * be null.
 */
package com.belsavik.justride.sdk.internal.models.ticket;


/**
 * When a ticket can be used (epoch milliseconds).
 */
public class ValidityPeriod {

    /**
     * Boxed Long, so a bound can be absent. Compare it with null before unboxing or doing
     * arithmetic on it.
     */
    private final Long validFromTimestamp;
    private final Long validToTimestamp;

    public ValidityPeriod(
            final Long validFromTimestamp,
            final Long validToTimestamp) {
        this.validFromTimestamp = validFromTimestamp;
        this.validToTimestamp = validToTimestamp;
    }

    public Long getValidFromTimestamp() {
        return validFromTimestamp;
    }

    public Long getValidToTimestamp() {
        return validToTimestamp;
    }
}
