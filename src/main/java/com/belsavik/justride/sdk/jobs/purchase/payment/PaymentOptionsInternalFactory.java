/*
 * Makes one pass over the payment service's options. It turns each flag on when any option has it,
 * collects every type and saved card, and keeps the split minimum of the last option that has one.
 * Web options and cash options are always empty lists and the other unset parts null.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.internal.models.storedvalue.CashPaymentOptionInternal;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal;
import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.SplitPaymentOptions;
import com.belsavik.justride.sdk.models.purchase.WebPaymentOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Folds the payment service's list of payment instruments into the order's payment options.
 */
public class PaymentOptionsInternalFactory {

    /**
     * Compared case-sensitively with each option's type.
     */
    static final String TYPE_CARD = "CARD";
    static final String TYPE_STORED_VALUE = "STORED_VALUE";

    /**
     * @param storedValueAllowed whether the account's stored value may pay (not for a top-up of
     *                           that same stored value)
     * @param currencyCode       the currency the amounts are in
     */
    public PaymentOptionsInternal create(final List<PaymentOption> paymentOptions,
                                         final boolean storedValueAllowed,
                                         final String currencyCode) {
        // All start off, so an empty option list gives every flag false, empty type and card lists
        // and no split options.
        boolean canSave = false;
        boolean supportsNewCards = false;
        boolean supports3ds = false;
        boolean supportsStoredValue = false;
        final List<Card> savedCards = new ArrayList<>();
        final List<String> paymentTypes = new ArrayList<>();
        SplitPaymentOptions splitPaymentOptions = null;
        for (final PaymentOption option : paymentOptions) {
            // Types are kept in arrival order, duplicates included.
            paymentTypes.add(option.getType());
            canSave |= option.isAbleToSave();
            supports3ds |= option.supports3ds();
            supportsNewCards |= TYPE_CARD.equals(option.getType());
            // With storedValueAllowed false this stays false even when a STORED_VALUE option is
            // present.
            supportsStoredValue |= storedValueAllowed && TYPE_STORED_VALUE.equals(option.getType());
            if (option.getCards() != null) {
                savedCards.addAll(option.getCards());
            }
            // A later minimum replaces an earlier one: options with minimums 5 and then 10 leave
            // 10.
            if (option.getMinSplitAmount() != null) {
                splitPaymentOptions = new SplitPaymentOptions(option.getMinSplitAmount());
            }
        }
        return new PaymentOptionsInternal(canSave, supportsNewCards, supports3ds, supportsStoredValue, savedCards, paymentTypes,
                new ArrayList<WebPaymentOption>(), null, splitPaymentOptions, null, null,
                new ArrayList<CashPaymentOptionInternal>());
    }
}
