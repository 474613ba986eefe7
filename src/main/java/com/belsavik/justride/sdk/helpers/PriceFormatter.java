package com.belsavik.justride.sdk.helpers;

import com.belsavik.justride.sdk.models.ticket.Price;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Formats a price in minor units in its own currency for the device's locale, e.g. 250 CAD as
 * "CA$2.50"; null for no price.
 */
public class PriceFormatter {

    private final LocaleProvider localeProvider;

    public PriceFormatter(final LocaleProvider localeProvider) {
        this.localeProvider = localeProvider;
    }

    public String format(final Price price) {
        if (price == null || price.getCurrencyCode() == null) {
            return null;
        }
        final Currency currency = Currency.getInstance(price.getCurrencyCode());
        final NumberFormat format = NumberFormat.getCurrencyInstance(localeProvider.provide());
        format.setCurrency(currency);
        final int digits = Math.max(currency.getDefaultFractionDigits(), 0);
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(BigDecimal.valueOf(price.getAmount(), digits));
    }
}
