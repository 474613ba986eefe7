/*
 * Immutable value that pairs an amount, held as a long, with a currency code and top-up
 * restrictions. Equality and hashing both use all three fields, so two Pots with the same amount,
 * currency and restrictions behave as the same key in hashed collections.
 */
package com.belsavik.justride.sdk.internal.models.storedvalue;

import java.util.Objects;

public class Pot {

    private final long amount;
    private final String currencyCode;
    private final TopUpRestrictions topUpRestrictions;

    public Pot(
            final long amount,
            final String currencyCode,
            final TopUpRestrictions topUpRestrictions) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.topUpRestrictions = topUpRestrictions;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Pot pot = (Pot) o;
        // The currency code and the restrictions are dereferenced directly, so this comparison
        // expects both to be non-null.
        return amount == pot.amount
                && currencyCode.equals(pot.currencyCode)
                && topUpRestrictions.equals(pot.topUpRestrictions);
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public TopUpRestrictions getTopUpRestrictions() {
        return topUpRestrictions;
    }

    @Override
    public int hashCode() {
        return Objects.hash(amount, currencyCode, topUpRestrictions);
    }

}
