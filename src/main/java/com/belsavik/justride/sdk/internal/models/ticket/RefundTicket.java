/*
 * Value type pairing a ticket id with a refundable flag, and compared by both fields.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.Objects;

/**
 * A ticket of a refund group, and whether the server will refund it.
 */
public class RefundTicket {

    private final String id;
    /**
     * Boxed Boolean, so it may be null and getRefundable can return null; unboxing it directly
     * then throws.
     */
    private final Boolean refundable;

    public RefundTicket(final String id, final Boolean refundable) {
        this.id = id;
        this.refundable = refundable;
    }

    public String getId() {
        return id;
    }

    public Boolean getRefundable() {
        return refundable;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RefundTicket that = (RefundTicket) o;
        // Two tickets with the same id but different flags are not equal; Objects.equals counts
        // two nulls as equal.
        return Objects.equals(id, that.id) && Objects.equals(refundable, that.refundable);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, refundable);
    }
}
