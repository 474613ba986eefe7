/*
 * Immutable summary of a refund for one purchase. It holds the purchase and user identifiers, the
 * purchase price, the refund amount, a full-refund flag, a per-group breakdown as RefundGroup
 * entries, and any adjustments. Every field is compared through Objects.equals and hashed through
 * Objects.hash, so any of them may be null without breaking either method.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.ticket.RefundAdjustment;

import java.util.List;
import java.util.Objects;

public class RefundDetails {

    private final String purchaseId;
    private final Price purchasePrice;
    private final Price refundAmount;
    /**
     * Boxed, so null is a possible value alongside true and false; its getter is named
     * getFullRefunded.
     */
    private final Boolean isFullRefunded;
    private final String userId;
    private final List<RefundGroup> refundGroups;
    private final List<RefundAdjustment> adjustments;

    public RefundDetails(
            final String purchaseId,
            final Price purchasePrice,
            final Price refundAmount,
            final Boolean isFullRefunded,
            final String userId,
            final List<RefundGroup> refundGroups,
            final List<RefundAdjustment> adjustments) {
        this.purchaseId = purchaseId;
        this.purchasePrice = purchasePrice;
        this.refundAmount = refundAmount;
        this.isFullRefunded = isFullRefunded;
        this.userId = userId;
        // Both lists are stored as passed, with no copy, so later changes the caller makes to them
        // show through this object and change its hash code.
        this.refundGroups = refundGroups;
        this.adjustments = adjustments;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RefundDetails that = (RefundDetails) o;
        // Nothing here is dereferenced directly, so two instances that have nulls in the same
        // fields and equal values elsewhere compare equal.
        return Objects.equals(purchaseId, that.purchaseId)
                && Objects.equals(purchasePrice, that.purchasePrice)
                && Objects.equals(refundAmount, that.refundAmount)
                && Objects.equals(isFullRefunded, that.isFullRefunded)
                && Objects.equals(userId, that.userId)
                && Objects.equals(refundGroups, that.refundGroups)
                && Objects.equals(adjustments, that.adjustments);
    }

    public List<RefundAdjustment> getAdjustments() {
        return adjustments;
    }

    public Boolean getFullRefunded() {
        return isFullRefunded;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public Price getPurchasePrice() {
        return purchasePrice;
    }

    public Price getRefundAmount() {
        return refundAmount;
    }

    public List<RefundGroup> getRefundGroups() {
        return refundGroups;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps equal instances at equal
        // hash codes.
        return Objects.hash(
                purchaseId,
                purchasePrice,
                refundAmount,
                isFullRefunded,
                userId,
                refundGroups,
                adjustments);
    }

}
