/*
 * Groups what is being paid for: origin and destination ids, the order items, a rider email
 * address and an effective purchase date held as a Long. It is a plain value holder whose fields
 * are set once in the constructor, read through getters, and compared and hashed together.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.helpers.ImmutableLists;

import java.util.List;
import java.util.Objects;

public class PaymentProducts {

    private final Integer originId;
    private final Integer destinationId;
    private final List<OrderItem> orderItems;
    private final String riderEmailAddress;
    /**
     * This is a boxed Long, so it may be null. This class only stores and compares it and never
     * reads its value as a date.
     */
    private final Long effectivePurchaseDateUtc;

    public PaymentProducts(final Integer originId,
                           final Integer destinationId,
                           final List<OrderItem> orderItems,
                           final String riderEmailAddress,
                           final Long effectivePurchaseDateUtc) {
        this.originId = originId;
        this.destinationId = destinationId;
        // Only the item list passes through ImmutableLists.copyOf. Integer, Long and String are
        // immutable types, so the other values are stored as given.
        this.orderItems = ImmutableLists.copyOf(orderItems);
        this.riderEmailAddress = riderEmailAddress;
        this.effectivePurchaseDateUtc = effectivePurchaseDateUtc;
    }

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        final PaymentProducts otherPaymentProducts = (PaymentProducts) otherObject;
        // Every field, the list included, goes through Objects.equals. Any of them may therefore
        // be null on either side without equals throwing.
        return Objects.equals(originId, otherPaymentProducts.originId)
               && Objects.equals(destinationId, otherPaymentProducts.destinationId)
               && Objects.equals(orderItems, otherPaymentProducts.orderItems)
               && Objects.equals(riderEmailAddress, otherPaymentProducts.riderEmailAddress)
               && Objects.equals(effectivePurchaseDateUtc, otherPaymentProducts.effectivePurchaseDateUtc);
    }

    public Integer getDestinationId() {
        return destinationId;
    }

    public Long getEffectivePurchaseDateUtc() {
        return effectivePurchaseDateUtc;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public Integer getOriginId() {
        return originId;
    }

    public String getRiderEmailAddress() {
        return riderEmailAddress;
    }

    @Override
    public int hashCode() {
        // Objects.hash hashes null entries as 0, which keeps it consistent with the null-tolerant
        // equals.
        return Objects.hash(originId, destinationId, orderItems, riderEmailAddress, effectivePurchaseDateUtc);
    }
}
