/*
 * Lists the ways an order may be paid. It holds four boolean flags (new cards, 3ds, stored value,
 * saving), the saved cards, the web payment options, a deprecated list of payment type names, and
 * the stored-value, split-payment and GooglePayPaymentOption details. The constructor fixes every
 * value, and the class offers only readers; the boolean readers are named after the flag itself.
 * equals and hashCode cover all ten fields.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

import java.util.List;
import java.util.Objects;

public class PaymentOptions {

    private final boolean supportsNewCards;
    private final boolean supports3ds;
    private final boolean supportsStoredValue;
    private final boolean canSave;
    private final List<Card> savedCards;
    private final List<WebPaymentOption> webPaymentOptions;
    @Deprecated
    private final List<String> paymentTypes;
    private final StoredValueInfo storedValueInfo;
    private final SplitPaymentOptions splitPaymentOptions;
    private final GooglePayPaymentOption googlePayPaymentOption;

    /**
     * The four boolean parameters arrive in a different order from the fields, with canSave first.
     * The compiler cannot catch two of them being swapped, so callers must follow this order
     * exactly.
     */
    public PaymentOptions(final boolean canSave,
                          final boolean supportsNewCards,
                          final boolean supports3ds,
                          final boolean supportsStoredValue,
                          final List<Card> savedCards,
                          final List<String> paymentTypes,
                          final List<WebPaymentOption> webPaymentOptions,
                          final StoredValueInfo storedValueInfo,
                          final SplitPaymentOptions splitPaymentOptions,
                          final GooglePayPaymentOption googlePayPaymentOption) {
        this.canSave = canSave;
        this.supportsNewCards = supportsNewCards;
        this.supports3ds = supports3ds;
        this.supportsStoredValue = supportsStoredValue;
        // The three lists pass through ImmutableLists.copyOf. The three option objects keep the
        // references given and may be null, because equals compares them with Objects.equals.
        this.savedCards = ImmutableLists.copyOf(savedCards);
        this.paymentTypes = ImmutableLists.copyOf(paymentTypes);
        this.webPaymentOptions = ImmutableLists.copyOf(webPaymentOptions);
        this.storedValueInfo = storedValueInfo;
        this.splitPaymentOptions = splitPaymentOptions;
        this.googlePayPaymentOption = googlePayPaymentOption;
    }

    public boolean canSave() {
        return canSave;
    }

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        final PaymentOptions otherPaymentOptions = (PaymentOptions) otherObject;
        // The three lists are compared with a direct equals call, so this needs them to be
        // non-null. The deprecated paymentTypes still takes part, so two options that differ only
        // in that list are not equal.
        return supportsNewCards == otherPaymentOptions.supportsNewCards
               && supports3ds == otherPaymentOptions.supports3ds
               && supportsStoredValue == otherPaymentOptions.supportsStoredValue
               && canSave == otherPaymentOptions.canSave
               && savedCards.equals(otherPaymentOptions.savedCards)
               && paymentTypes.equals(otherPaymentOptions.paymentTypes)
               && webPaymentOptions.equals(otherPaymentOptions.webPaymentOptions)
               && Objects.equals(storedValueInfo, otherPaymentOptions.storedValueInfo)
               && Objects.equals(splitPaymentOptions, otherPaymentOptions.splitPaymentOptions)
               && Objects.equals(googlePayPaymentOption, otherPaymentOptions.googlePayPaymentOption);
    }

    public GooglePayPaymentOption getGooglePayPaymentOption() {
        return googlePayPaymentOption;
    }

    @Deprecated
    public List<String> getPaymentTypes() {
        return paymentTypes;
    }

    public List<Card> getSavedCards() {
        return savedCards;
    }

    public SplitPaymentOptions getSplitPaymentOptions() {
        return splitPaymentOptions;
    }

    public StoredValueInfo getStoredValueInfo() {
        return storedValueInfo;
    }

    public List<WebPaymentOption> getWebPaymentOptions() {
        return webPaymentOptions;
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields as equals, so equal options share a hash code.
        return Objects.hash(supportsNewCards,
                            supports3ds,
                            supportsStoredValue,
                            canSave,
                            savedCards,
                            paymentTypes,
                            webPaymentOptions,
                            storedValueInfo,
                            splitPaymentOptions,
                            googlePayPaymentOption);
    }

    public boolean supports3ds() {
        return supports3ds;
    }

    public boolean supportsNewCards() {
        return supportsNewCards;
    }

    public boolean supportsStoredValue() {
        return supportsStoredValue;
    }
}
