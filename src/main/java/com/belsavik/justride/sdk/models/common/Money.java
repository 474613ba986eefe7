/*
 * Immutable amount-and-currency value, compared over both fields.
 */
package com.belsavik.justride.sdk.models.common;

import java.util.Objects;

/**
 * An amount in the minor unit of a currency, with its ISO 4217 code.
 */
public class Money {

    /**
     * Whole minor units, so 1250 with currency code EUR stands for 12.50.
     */
    private final long amount;
    private final String currencyCode;

    public Money(final long amount, final String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Money money = (Money) o;
        // Same amount in two currencies is unequal, e.g. 500 EUR and 500 USD.
        return amount == money.amount && Objects.equals(currencyCode, money.currencyCode);
    }

    @Override
    public int hashCode() {
        // The primitive amount is boxed for hashing, matching the fields equals uses.
        return Objects.hash(amount, currencyCode);
    }
}
