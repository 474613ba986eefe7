/*
 * Gathers the payment choices available for an order: flags for saving cards, new cards, 3DS and
 * stored value, plus the saved cards, payment type names, web payment options, stored value info,
 * split payment options, the applePaySupportedNetworks list, a GooglePayPaymentOptionInternal and
 * cash options. The constructor sets all twelve fields once and getters read them back. The four
 * flags are read through methods without a get prefix, and equality and hashing cover every field.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.internal.models.storedvalue.CashPaymentOptionInternal;
import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.SplitPaymentOptions;
import com.belsavik.justride.sdk.models.purchase.WebPaymentOption;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

import java.util.List;
import java.util.Objects;

public class PaymentOptionsInternal {
    private final boolean canSave;
    private final boolean supports3ds;
    private final boolean supportsNewCards;
    private final boolean supportsStoredValue;
    private final List<Card> savedCards;
    /**
     * Deprecated in both the field and its getter, but it is still part of equals and hashCode.
     */
    @Deprecated
    private final List<String> paymentTypes;
    private final List<WebPaymentOption> webPaymentOptions;
    private final StoredValueInfo storedValueInfo;
    private final SplitPaymentOptions splitPaymentOptions;
    private final List<String> applePaySupportedNetworks;
    private final GooglePayPaymentOptionInternal googlePayPaymentOptionInternal;
    private final List<CashPaymentOptionInternal> cashPaymentOptions;

    /**
     * The parameters put supportsNewCards before supports3ds, the opposite of the field order, so
     * positional callers must follow this order.
     */
    public PaymentOptionsInternal(boolean canSave,
                                  boolean supportsNewCards,
                                  boolean supports3ds,
                                  boolean supportsStoredValue,
                                  List<Card> savedCards,
                                  List<String> paymentTypes,
                                  List<WebPaymentOption> webPaymentOptions,
                                  StoredValueInfo storedValueInfo,
                                  SplitPaymentOptions splitPaymentOptions,
                                  List<String> applePaySupportedNetworks,
                                  GooglePayPaymentOptionInternal googlePayPaymentOptionInternal,
                                  List<CashPaymentOptionInternal> cashPaymentOptions) {
        this.canSave = canSave;
        this.supportsNewCards = supportsNewCards;
        this.supports3ds = supports3ds;
        this.supportsStoredValue = supportsStoredValue;
        // Only savedCards, paymentTypes and webPaymentOptions go through ImmutableLists.copyOf;
        // applePaySupportedNetworks and cashPaymentOptions are stored as the references the caller
        // passed.
        this.savedCards = ImmutableLists.copyOf(savedCards);
        this.paymentTypes = ImmutableLists.copyOf(paymentTypes);
        this.webPaymentOptions = ImmutableLists.copyOf(webPaymentOptions);
        this.storedValueInfo = storedValueInfo;
        this.splitPaymentOptions = splitPaymentOptions;
        this.applePaySupportedNetworks = applePaySupportedNetworks;
        this.googlePayPaymentOptionInternal = googlePayPaymentOptionInternal;
        this.cashPaymentOptions = cashPaymentOptions;
    }

    public boolean canSave() {
        return canSave;
    }

    /**
     * The four flags are compared first. The five lists are then compared by calling equals on
     * this object's lists, and applePaySupportedNetworks and cashPaymentOptions are stored
     * straight from the constructor, so they must have been passed non-null for this to return
     * rather than throw. storedValueInfo, splitPaymentOptions and googlePayPaymentOptionInternal
     * go through Objects.equals and may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentOptionsInternal that = (PaymentOptionsInternal) o;
        return supports3ds == that.supports3ds &&
            supportsNewCards == that.supportsNewCards &&
            supportsStoredValue == that.supportsStoredValue &&
            canSave == that.canSave &&
            savedCards.equals(that.savedCards) &&
            paymentTypes.equals(that.paymentTypes) &&
            webPaymentOptions.equals(that.webPaymentOptions) &&
            Objects.equals(storedValueInfo, that.storedValueInfo) &&
            Objects.equals(splitPaymentOptions, that.splitPaymentOptions) &&
            applePaySupportedNetworks.equals(that.applePaySupportedNetworks) &&
            Objects.equals(googlePayPaymentOptionInternal, that.googlePayPaymentOptionInternal) &&
            cashPaymentOptions.equals(that.cashPaymentOptions);
    }

    public List<String> getApplePaySupportedNetworks() {
        return applePaySupportedNetworks;
    }

    public List<CashPaymentOptionInternal> getCashPaymentOptions() {
        return cashPaymentOptions;
    }

    public GooglePayPaymentOptionInternal getGooglePayPaymentOptionInternal() {
        return googlePayPaymentOptionInternal;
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

    /**
     * Hashes the same twelve fields as equals, though in a different order. Equal objects still
     * get equal hashes, because both methods use the same set of values.
     */
    @Override
    public int hashCode() {
        return Objects.hash(supportsNewCards, supports3ds, supportsStoredValue, canSave, savedCards, paymentTypes,
            webPaymentOptions, storedValueInfo, splitPaymentOptions, applePaySupportedNetworks,
            googlePayPaymentOptionInternal, cashPaymentOptions);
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
