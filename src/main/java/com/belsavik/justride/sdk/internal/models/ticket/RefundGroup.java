/*
 * Immutable description of one refundable group within a purchase. It holds a group id, the
 * tickets the group covers as RefundTicket entries, the price paid, adjustments, the refundable
 * value, a sub-brand id, an external product reference and a product id. Equality compares all
 * eight fields, and hashing combines the same eight through Objects.hash. RefundDetails carries a
 * list of these as its per-group breakdown.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.ticket.RefundAdjustment;

import java.util.List;
import java.util.Objects;

public class RefundGroup {

    private final String groupId;
    private final List<RefundTicket> tickets;
    private final Price purchasePrice;
    private final List<RefundAdjustment> adjustments;
    private final Price refundableValue;
    private final String subBrandId;
    private final String externalProductReference;
    private final Integer productId;

    public RefundGroup(
            final String groupId,
            final List<RefundTicket> tickets,
            final Price purchasePrice,
            final List<RefundAdjustment> adjustments,
            final Price refundableValue,
            final String subBrandId,
            final String externalProductReference,
            final Integer productId) {
        // Both lists are stored as passed, without copying and without null checks, so the tickets
        // and adjustments seen later are whatever the caller's lists hold at that time.
        this.groupId = groupId;
        this.tickets = tickets;
        this.purchasePrice = purchasePrice;
        this.adjustments = adjustments;
        this.refundableValue = refundableValue;
        this.subBrandId = subBrandId;
        this.externalProductReference = externalProductReference;
        this.productId = productId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RefundGroup that = (RefundGroup) o;
        // Only adjustments and subBrandId go through Objects.equals. The other six fields are
        // dereferenced directly, so equals expects them to be non-null, while hashCode accepts
        // nulls in all eight.
        return groupId.equals(that.groupId)
                && tickets.equals(that.tickets)
                && purchasePrice.equals(that.purchasePrice)
                && Objects.equals(adjustments, that.adjustments)
                && refundableValue.equals(that.refundableValue)
                && Objects.equals(subBrandId, that.subBrandId)
                && externalProductReference.equals(that.externalProductReference)
                && productId.equals(that.productId);
    }

    public List<RefundAdjustment> getAdjustments() {
        return adjustments;
    }

    public String getExternalProductReference() {
        return externalProductReference;
    }

    public String getGroupId() {
        return groupId;
    }

    public Integer getProductId() {
        return productId;
    }

    public Price getPurchasePrice() {
        return purchasePrice;
    }

    public Price getRefundableValue() {
        return refundableValue;
    }

    public String getSubBrandId() {
        return subBrandId;
    }

    public List<RefundTicket> getTickets() {
        return tickets;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields in the same order that equals compares them, so equal
        // groups get equal hash codes.
        return Objects.hash(
                groupId,
                tickets,
                purchasePrice,
                adjustments,
                refundableValue,
                subBrandId,
                externalProductReference,
                productId);
    }

}
