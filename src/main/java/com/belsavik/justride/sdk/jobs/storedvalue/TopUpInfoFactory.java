/*
 * Converts the internal top-up info returned for a stored-value account into the public TopUpInfo
 * model. convert copies the request id, balance and top-up limits, then rebuilds the payment
 * options. Cash options become public options with a type and limit amounts, and null lists become
 * empty lists. The Google Pay option is built through the shared GooglePayFactory, with no fixed
 * amount and the currency of the current balance.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.CashPaymentOptionInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.jobs.purchase.finalise.GooglePayFactory;
import com.belsavik.justride.sdk.models.purchase.GooglePayPaymentOption;
import com.belsavik.justride.sdk.models.storedvalue.CashPaymentOption;
import com.belsavik.justride.sdk.models.storedvalue.TopUpInfo;
import com.belsavik.justride.sdk.models.storedvalue.TopUpPaymentOptions;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns top-up info into what the rider sees; cash options keep only their type and limits.
 */
public class TopUpInfoFactory {

    /**
     * Shared with the purchase flow; it builds the Google Pay option from its internal form, an
     * amount and a currency code.
     */
    private final GooglePayFactory googlePayFactory;

    public TopUpInfoFactory(final GooglePayFactory googlePayFactory) {
        this.googlePayFactory = googlePayFactory;
    }

    /**
     * The amount is left open: the rider picks it within the limits.
     */
    private GooglePayPaymentOption googlePayOption(final TopUpInfoInternal topUpInfoInternal) {
        // With no current balance there is no currency to read, so null is passed to the factory
        // instead of failing on the missing balance.
        final String currencyCode = topUpInfoInternal.getCurrentBalance() == null ? null
                : topUpInfoInternal.getCurrentBalance().getCurrencyCode();
        return googlePayFactory.getGooglePayPaymentOption(
                topUpInfoInternal.getPaymentOptionsInternal().getGooglePayPaymentOptionInternal(), null, currencyCode);
    }

    /**
     * @throws JSONException when the Google Pay requests can't be written
     */
    public TopUpInfo convert(final TopUpInfoInternal topUpInfoInternal) throws JSONException {
        // Must be non-null: its getters below are called without a check.
        final PaymentOptionsInternal options = topUpInfoInternal.getPaymentOptionsInternal();
        final List<CashPaymentOption> cash = new ArrayList<>();
        // A null cash list gives an empty list, so the public model never holds null here.
        if (options.getCashPaymentOptions() != null) {
            for (final CashPaymentOptionInternal option : options.getCashPaymentOptions()) {
                // Each limit is reduced to its amount, and a missing limit stays null; for
                // example, an option with only a lower limit gives its type, that lower amount and
                // null.
                cash.add(new CashPaymentOption(option.getType(),
                        option.getLowerLimit() == null ? null : option.getLowerLimit().getAmount(),
                        option.getUpperLimit() == null ? null : option.getUpperLimit().getAmount()));
            }
        }
        // Null saved cards, payment types and web payment options are replaced by empty lists,
        // while the three flags are passed as given.
        final TopUpPaymentOptions paymentOptions = new TopUpPaymentOptions(
                options.supportsNewCards(),
                options.supports3ds(),
                options.canSave(),
                options.getSavedCards() == null ? Collections.emptyList() : options.getSavedCards(),
                options.getPaymentTypes() == null ? Collections.<String>emptyList() : options.getPaymentTypes(),
                options.getWebPaymentOptions() == null ? Collections.emptyList() : options.getWebPaymentOptions(),
                cash,
                googlePayOption(topUpInfoInternal));
        // The request id, balance and minimum and maximum top-up are handed over from the internal
        // model as they are.
        return new TopUpInfo(
                topUpInfoInternal.getTopUpRequestId(),
                topUpInfoInternal.getCurrentBalance(),
                topUpInfoInternal.getMinimumTopUp(),
                topUpInfoInternal.getMaximumTopUp(),
                paymentOptions);
    }
}
