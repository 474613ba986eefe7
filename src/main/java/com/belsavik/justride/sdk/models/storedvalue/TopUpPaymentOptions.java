/*
 * Describes which ways of paying are offered for a top-up. It holds flags for new cards, 3D Secure
 * and saving; lists of saved cards, web options and cash options; an optional Google Pay option;
 * and a deprecated list of payment type strings. The constructor passes each list through
 * ImmutableLists.copyOf and stores the other values as given. The getters then return the stored
 * values with no further work. Equality and hashing cover all eight fields, the deprecated list
 * included.
 */
package com.belsavik.justride.sdk.models.storedvalue;

import com.belsavik.justride.sdk.helpers.ImmutableLists;
import com.belsavik.justride.sdk.models.purchase.Card;
import com.belsavik.justride.sdk.models.purchase.GooglePayPaymentOption;
import com.belsavik.justride.sdk.models.purchase.WebPaymentOption;

import java.util.List;
import java.util.Objects;

public class TopUpPaymentOptions {

    private final boolean supportsNewCards;
    private final boolean supports3ds;
    private final boolean canSave;
    private final List<Card> savedCards;
    @Deprecated
    private final List<String> paymentTypes;
    private final List<WebPaymentOption> webPaymentOptions;
    private final List<CashPaymentOption> cashPaymentOptions;
    /**
     * The only field compared through Objects.equals, so it may be null.
     */
    private final GooglePayPaymentOption googlePayPaymentOption;

    public TopUpPaymentOptions(
            boolean supportsNewCards,
            boolean supports3ds,
            boolean canSave,
            List<Card> savedCards,
            List<String> paymentTypes,
            List<WebPaymentOption> webPaymentOptions,
            List<CashPaymentOption> cashPaymentOptions,
            GooglePayPaymentOption googlePayPaymentOption) {
        this.supportsNewCards = supportsNewCards;
        this.supports3ds = supports3ds;
        this.canSave = canSave;
        this.savedCards = ImmutableLists.copyOf(savedCards);
        this.paymentTypes = ImmutableLists.copyOf(paymentTypes);
        this.webPaymentOptions = ImmutableLists.copyOf(webPaymentOptions);
        this.cashPaymentOptions = ImmutableLists.copyOf(cashPaymentOptions);
        this.googlePayPaymentOption = googlePayPaymentOption;
    }

    public boolean canSave() {
        return canSave;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TopUpPaymentOptions that = (TopUpPaymentOptions) obj;
        // The four lists are dereferenced directly and are expected to be non-null, while
        // googlePayPaymentOption may be null.
        return supportsNewCards == that.supportsNewCards
                && supports3ds == that.supports3ds
                && canSave == that.canSave
                && savedCards.equals(that.savedCards)
                && paymentTypes.equals(that.paymentTypes)
                && webPaymentOptions.equals(that.webPaymentOptions)
                && cashPaymentOptions.equals(that.cashPaymentOptions)
                && Objects.equals(googlePayPaymentOption, that.googlePayPaymentOption);
    }

    public List<CashPaymentOption> getCashPaymentOptions() {
        return cashPaymentOptions;
    }

    public GooglePayPaymentOption getGooglePayPaymentOption() {
        return googlePayPaymentOption;
    }

    /**
     * @deprecated Use the payment method specific structured content instead, e.g.
     * {@link TopUpPaymentOptions#getSavedCards()} to get a list of saved cards. Check
     * {@link TopUpPaymentOptions#getSavedCards()} and {@link TopUpPaymentOptions#supportsNewCards()} to see whether
     * a new card payment is supported.
     */
    @Deprecated
    public List<String> getPaymentTypes() {
        // Returns the stored list, as the savedCards, webPaymentOptions and cashPaymentOptions
        // getters do.
        return paymentTypes;
    }

    public List<Card> getSavedCards() {
        return savedCards;
    }

    public List<WebPaymentOption> getWebPaymentOptions() {
        return webPaymentOptions;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal option sets get equal hash
        // codes.
        return Objects
                .hash(
                        supportsNewCards,
                        supports3ds,
                        canSave,
                        savedCards,
                        paymentTypes,
                        webPaymentOptions,
                        cashPaymentOptions,
                        googlePayPaymentOption);
    }

    /**
     * Whether or not the fund store supports 3D secure authentication.
     * @return true if and only if the fund store is configured for 3D secure authentication.
     */
    public boolean supports3ds() {
        return supports3ds;
    }

    /**
     * Whether payments with a new card are supported.
     */
    public boolean supportsNewCards() {
        return supportsNewCards;
    }
}
