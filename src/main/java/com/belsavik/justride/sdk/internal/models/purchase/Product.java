/*
 * Immutable record of one product for sale, built in a single sixteen-argument constructor. It has
 * a getter for each field. equals and hashCode cover all sixteen fields, so products that differ
 * in any one value, even list order, are unequal.
 */
package com.belsavik.justride.sdk.internal.models.purchase;


import java.util.Objects;

/**
 * A product the broker offers for sale, as it sends it.
 */
public class Product {

    private final Integer id;
    private final String name;
    private final String fareType;
    /**
     * Boxed, so this flag can be null as well as true or false.
     */
    private final Boolean accountRequired;
    private final com.belsavik.justride.sdk.models.common.TextBlock helpText;
    private final Integer maxQuantity;
    /**
     * The fully qualified Price type is held as given. The code here does no check on its amount
     * or currency.
     */
    private final com.belsavik.justride.sdk.models.ticket.Price price;
    private final com.belsavik.justride.sdk.models.common.TextBlock purchaseDisclaimer;
    private final String externalProductReference;
    private final String journeyId;
    /**
     * This list, like ticketSymbols and transportModes, is stored as the reference passed in. It
     * is not copied, so later changes to the caller's list show here.
     */
    private final java.util.List<Integer> availableViaStationIds;
    private final String subBrandId;
    private final String productStrapline;
    private final java.util.List<String> ticketSymbols;
    private final java.util.List<Integer> transportModes;
    /**
     * A separate Integer from price, with no currency attached here. It may be null.
     */
    private final Integer transactionFee;

    /**
     * Takes the arguments in field order and stores each one unchanged, with no null or range
     * checks. Several neighbouring arguments share a type, such as name and fareType, or the two
     * TextBlocks. Swapped arguments therefore still compile, so check the order when calling.
     */
    public Product(
            final Integer id,
            final String name,
            final String fareType,
            final Boolean accountRequired,
            final com.belsavik.justride.sdk.models.common.TextBlock helpText,
            final Integer maxQuantity,
            final com.belsavik.justride.sdk.models.ticket.Price price,
            final com.belsavik.justride.sdk.models.common.TextBlock purchaseDisclaimer,
            final String externalProductReference,
            final String journeyId,
            final java.util.List<Integer> availableViaStationIds,
            final String subBrandId,
            final String productStrapline,
            final java.util.List<String> ticketSymbols,
            final java.util.List<Integer> transportModes,
            final Integer transactionFee) {
        this.id = id;
        this.name = name;
        this.fareType = fareType;
        this.accountRequired = accountRequired;
        this.helpText = helpText;
        this.maxQuantity = maxQuantity;
        this.price = price;
        this.purchaseDisclaimer = purchaseDisclaimer;
        this.externalProductReference = externalProductReference;
        this.journeyId = journeyId;
        this.availableViaStationIds = availableViaStationIds;
        this.subBrandId = subBrandId;
        this.productStrapline = productStrapline;
        this.ticketSymbols = ticketSymbols;
        this.transportModes = transportModes;
        this.transactionFee = transactionFee;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFareType() {
        return fareType;
    }

    /**
     * Returns a Boolean that may be null. Using it directly as a condition unboxes it and throws a
     * NullPointerException on null.
     */
    public Boolean isAccountRequired() {
        return accountRequired;
    }

    public com.belsavik.justride.sdk.models.common.TextBlock getHelpText() {
        return helpText;
    }

    /**
     * No check ties maxQuantity to any order quantity here. The value is only stored and returned.
     */
    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public com.belsavik.justride.sdk.models.ticket.Price getPrice() {
        return price;
    }

    public com.belsavik.justride.sdk.models.common.TextBlock getPurchaseDisclaimer() {
        return purchaseDisclaimer;
    }

    public String getExternalProductReference() {
        return externalProductReference;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public java.util.List<Integer> getAvailableViaStationIds() {
        return availableViaStationIds;
    }

    public String getSubBrandId() {
        return subBrandId;
    }

    public String getProductStrapline() {
        return productStrapline;
    }

    public java.util.List<String> getTicketSymbols() {
        return ticketSymbols;
    }

    public java.util.List<Integer> getTransportModes() {
        return transportModes;
    }

    public Integer getTransactionFee() {
        return transactionFee;
    }

    /**
     * A product must be the same class. Every field must match under Objects.equals, where a null
     * matches only a null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Product that = (Product) o;
        // List fields are compared with List.equals, which compares in order. The same station ids
        // in a different order make two products unequal.
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(fareType, that.fareType) &&
                Objects.equals(accountRequired, that.accountRequired) &&
                Objects.equals(helpText, that.helpText) &&
                Objects.equals(maxQuantity, that.maxQuantity) &&
                Objects.equals(price, that.price) &&
                Objects.equals(purchaseDisclaimer, that.purchaseDisclaimer) &&
                Objects.equals(externalProductReference, that.externalProductReference) &&
                Objects.equals(journeyId, that.journeyId) &&
                Objects.equals(availableViaStationIds, that.availableViaStationIds) &&
                Objects.equals(subBrandId, that.subBrandId) &&
                Objects.equals(productStrapline, that.productStrapline) &&
                Objects.equals(ticketSymbols, that.ticketSymbols) &&
                Objects.equals(transportModes, that.transportModes) &&
                Objects.equals(transactionFee, that.transactionFee);
    }

    /**
     * Hashes the same sixteen fields in the same order as equals, so equal products always give
     * equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name, fareType, accountRequired, helpText, maxQuantity, price, purchaseDisclaimer, externalProductReference, journeyId, availableViaStationIds, subBrandId, productStrapline, ticketSymbols, transportModes, transactionFee);
    }
}
