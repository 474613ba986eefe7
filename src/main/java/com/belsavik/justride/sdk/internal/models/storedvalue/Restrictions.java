package com.belsavik.justride.sdk.internal.models.storedvalue;

/**
 * The amounts a cash top-up may have, in minor units of the currency.
 */
public class Restrictions {

    final String currencyCode;
    final long minimum;
    final long maximum;

    public Restrictions(final String currencyCode, final long minimum, final long maximum) {
        this.currencyCode = currencyCode;
        this.minimum = minimum;
        this.maximum = maximum;
    }
}
