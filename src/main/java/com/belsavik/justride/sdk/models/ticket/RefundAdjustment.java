/*
 * Immutable type, description and amount of one refund adjustment, compared as a value over all
 * three.
 */
package com.belsavik.justride.sdk.models.ticket;

import java.util.Objects;

/**
 * A change the server applies to a refund (e.g. a fee), with its amount.
 */
public class RefundAdjustment {

    private final String type;
    private final String description;
    /**
     * Held as a Price, so the adjustment's currency travels with its amount.
     */
    private final Price amount;

    public RefundAdjustment(final String type, final String description, final Price amount) {
        this.type = type;
        this.description = description;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Price getAmount() {
        return amount;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RefundAdjustment that = (RefundAdjustment) o;
        // All three fields must match; the amounts are compared with Price.equals, so 100 EUR and
        // 100 USD differ.
        return Objects.equals(type, that.type) && Objects.equals(description, that.description)
                && Objects.equals(amount, that.amount);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares.
        return Objects.hash(type, description, amount);
    }
}
