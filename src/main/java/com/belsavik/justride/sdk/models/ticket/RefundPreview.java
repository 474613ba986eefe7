/*
 * Immutable refund summary for one group: purchase price, refund amount, adjustments, and the
 * lists of refundable and non-refundable ticket ids. It has no equals or hashCode.
 */
package com.belsavik.justride.sdk.models.ticket;

import java.util.List;

/**
 * What a refund of a ticket group would give back, shown to the user before confirming it.
 */
public class RefundPreview {

    private final String groupId;
    private final Price purchasePrice;
    private final Price refundAmount;
    /**
     * The constructor keeps the given list references and the getters return them, so any change
     * to a list shows in this preview.
     */
    private final List<RefundAdjustment> adjustments;
    private final List<String> refundableTicketIds;
    private final List<String> nonRefundableTicketIds;

    /**
     * Stores every argument as given; nothing checks that the refund amount matches the purchase
     * price and adjustments.
     */
    public RefundPreview(
            final String groupId,
            final Price purchasePrice,
            final Price refundAmount,
            final List<RefundAdjustment> adjustments,
            final List<String> refundableTicketIds,
            final List<String> nonRefundableTicketIds) {
        this.groupId = groupId;
        this.purchasePrice = purchasePrice;
        this.refundAmount = refundAmount;
        this.adjustments = adjustments;
        this.refundableTicketIds = refundableTicketIds;
        this.nonRefundableTicketIds = nonRefundableTicketIds;
    }

    public String getGroupId() {
        return groupId;
    }

    public Price getPurchasePrice() {
        return purchasePrice;
    }

    public Price getRefundAmount() {
        return refundAmount;
    }

    public List<RefundAdjustment> getAdjustments() {
        return adjustments;
    }

    public List<String> getRefundableTicketIds() {
        return refundableTicketIds;
    }

    public List<String> getNonRefundableTicketIds() {
        return nonRefundableTicketIds;
    }
}
