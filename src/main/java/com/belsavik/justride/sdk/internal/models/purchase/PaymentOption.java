/*
 * Describes one payment option: a type string, flags for saving and 3DS support, cards, sub-items,
 * providers, stored value pots with a health status and ledger position, a minimum split amount,
 * network and method lists, and gateway details. The constructor sets each value once and getters
 * read it back, and equals and hashCode take in all fourteen fields.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.internal.models.storedvalue.StoredValuePots;
import com.belsavik.justride.sdk.models.purchase.Card;

import java.util.List;
import java.util.Objects;

public class PaymentOption {
    private final boolean ableToSave;
    private final boolean supports3ds;
    private final List<PaymentOptionSubitem> items;
    private final String type;
    private final List<Card> cards;
    private final List<PaymentProvider> providers;
    private final StoredValuePots storedValuePots;
    private final String storedValueHealthStatus;
    private final String ledgerPosition;
    /**
     * This is a boxed Long, so it may be null, and equals treats two nulls as equal.
     */
    private final Long minSplitAmount;
    private final List<String> networks;
    private final String gateway;
    private final String gatewayMerchantId;
    private final List<String> methods;

    /**
     * ableToSave arrives as a Boolean and is unboxed into the primitive field, so passing null
     * throws NullPointerException here. The parameter order differs from the field order: cards
     * comes before items, and type comes after providers.
     */
    public PaymentOption(Boolean ableToSave,
                         boolean supports3ds,
                         List<Card> cards,
                         List<PaymentOptionSubitem> items,
                         List<PaymentProvider> providers,
                         String type,
                         StoredValuePots storedValuePots,
                         String storedValueHealthStatus,
                         String ledgerPosition,
                         Long minSplitAmount,
                         List<String> networks,
                         String gateway,
                         String gatewayMerchantId,
                         List<String> methods) {
        this.ableToSave = ableToSave;
        this.supports3ds = supports3ds;
        this.items = items;
        this.type = type;
        this.cards = cards;
        this.providers = providers;
        this.storedValuePots = storedValuePots;
        this.storedValueHealthStatus = storedValueHealthStatus;
        this.ledgerPosition = ledgerPosition;
        this.minSplitAmount = minSplitAmount;
        this.networks = networks;
        this.gateway = gateway;
        this.gatewayMerchantId = gatewayMerchantId;
        this.methods = methods;
    }

    /**
     * Only type is compared by calling equals on this object's value, so it must be non-null.
     * Every other reference field goes through Objects.equals and may be null. The two flags are
     * compared first, so a flag mismatch returns false before any list is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PaymentOption that = (PaymentOption) o;
        return ableToSave == that.ableToSave &&
            supports3ds == that.supports3ds &&
            Objects.equals(cards, that.cards) &&
            Objects.equals(items, that.items) &&
            Objects.equals(providers, that.providers) &&
            type.equals(that.type) &&
            Objects.equals(storedValuePots, that.storedValuePots) &&
            Objects.equals(minSplitAmount, that.minSplitAmount) &&
            Objects.equals(storedValueHealthStatus, that.storedValueHealthStatus) &&
            Objects.equals(ledgerPosition, that.ledgerPosition) &&
            Objects.equals(networks, that.networks) &&
            Objects.equals(gateway, that.gateway) &&
            Objects.equals(gatewayMerchantId, that.gatewayMerchantId) &&
            Objects.equals(methods, that.methods);
    }

    public List<Card> getCards() {
        return cards;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public List<PaymentOptionSubitem> getItems() {
        return items;
    }

    public String getLedgerPosition() {
        return ledgerPosition;
    }

    public List<String> getMethods() {
        return methods;
    }

    public Long getMinSplitAmount() {
        return minSplitAmount;
    }

    public List<String> getNetworks() {
        return networks;
    }

    public List<PaymentProvider> getProviders() {
        return providers;
    }

    public String getStoredValueHealthStatus() {
        return storedValueHealthStatus;
    }

    public StoredValuePots getStoredValuePots() {
        return storedValuePots;
    }

    public String getType() {
        return type;
    }

    /**
     * Hashes the same fields that equals compares, with the two booleans boxed, so equal options
     * give equal hashes. Objects.hash also accepts null fields.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ableToSave, supports3ds, cards, items, providers, type, storedValuePots,
            minSplitAmount, storedValueHealthStatus, ledgerPosition, networks, gateway,
            gatewayMerchantId, methods);
    }

    public boolean isAbleToSave() {
        return ableToSave;
    }

    public boolean supports3ds() {
        return supports3ds;
    }
}
