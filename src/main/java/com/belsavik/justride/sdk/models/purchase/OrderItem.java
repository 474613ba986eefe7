/*
 * Describes one requested item of an order: a product reference, a journey id, a quantity, and
 * origin and destination ids that may be null. All values are fixed at construction. The product
 * reference is held twice, once under a deprecated name that backs an older getter.
 */
package com.belsavik.justride.sdk.models.purchase;

import java.util.Objects;

public class OrderItem {

    private final String productRef;
    private final String journeyId;
    private final Integer quantity;
    private final Integer originId;
    private final Integer destinationId;
    /**
     * @deprecated use {@link OrderItem#getProductRef()} instead
     */
    @Deprecated
    private final transient String productReference;

    public OrderItem(final String productReference,
                     final String journeyId,
                     final Integer quantity,
                     final Integer originId,
                     final Integer destinationId) {
        // Both reference fields get the same argument, so getProductRef and getProductReference
        // agree for every instance made by this constructor.
        this.productRef = this.productReference = productReference;
        this.journeyId = journeyId;
        this.quantity = quantity;
        this.originId = originId;
        this.destinationId = destinationId;
    }

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        final OrderItem otherOrderItem = (OrderItem) otherObject;
        // productRef, journeyId and quantity are dereferenced directly, so equals needs them
        // non-null on this instance, while origin and destination may be null. The deprecated copy
        // is left out because it mirrors productRef.
        return productRef.equals(otherOrderItem.productRef)
               && journeyId.equals(otherOrderItem.journeyId)
               && quantity.equals(otherOrderItem.quantity)
               && Objects.equals(originId, otherOrderItem.originId)
               && Objects.equals(destinationId, otherOrderItem.destinationId);
    }

    public Integer getDestinationId() {
        return destinationId;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public Integer getOriginId() {
        return originId;
    }

    public String getProductRef() {
        return productRef;
    }

    /**
     * @deprecated use {@link OrderItem#getProductRef()} instead
     */
    @Deprecated
    public String getProductReference() {
        return productReference;
    }

    public Integer getQuantity() {
        return quantity;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals. The deprecated duplicate is excluded for the same
        // reason.
        return Objects.hash(productRef, journeyId, quantity, originId, destinationId);
    }
}
