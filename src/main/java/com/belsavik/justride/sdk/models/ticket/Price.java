/*
 * Immutable currency-and-amount value compared over both fields.
 */
package com.belsavik.justride.sdk.models.ticket;

import java.util.Objects;

/**
 * An amount in the minor unit of a currency (e.g. cents), with its ISO 4217 code.
 */
public class Price {

    private final String currencyCode;
    /**
     * Whole minor units in an int, so 250 with currency code USD stands for 2.50.
     */
    private final int amount;

    public Price(final String currencyCode, final int amount) {
        this.currencyCode = currencyCode;
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Boxes the primitive amount, so this getter never returns null.
     */
    public Integer getAmount() {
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
        final Price price = (Price) o;
        return amount == price.amount && Objects.equals(currencyCode, price.currencyCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares; field order here differs from Money, which
        // does not affect correctness.
        return Objects.hash(currencyCode, amount);
    }
}
