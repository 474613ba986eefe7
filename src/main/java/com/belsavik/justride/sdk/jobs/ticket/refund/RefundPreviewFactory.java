/*
 * Turns the server's RefundDetails into a RefundPreview. It picks a group id, merges all
 * adjustments into one list, and splits the tickets of every refund group by whether they are
 * refundable. Null groups and adjustment lists are treated as empty through CollectionUtils, so
 * missing parts give empty results rather than exceptions.
 */
package com.belsavik.justride.sdk.jobs.ticket.refund;

import com.belsavik.justride.sdk.helpers.CollectionUtils;
import com.belsavik.justride.sdk.internal.models.ticket.RefundDetails;
import com.belsavik.justride.sdk.internal.models.ticket.RefundGroup;
import com.belsavik.justride.sdk.internal.models.ticket.RefundTicket;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.ticket.RefundAdjustment;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;

import java.util.ArrayList;
import java.util.List;

public class RefundPreviewFactory {

    /**
     * Only the first group's id is used; with null or no groups, the id is the empty string.
     */
    private String getGroupId(RefundDetails refundDetails) {
        if (CollectionUtils.isNullOrEmpty(refundDetails.getRefundGroups())) {
            return "";
        }
        return refundDetails.getRefundGroups().get(0).getGroupId();
    }

    /**
     * Top-level adjustments come first, then each group's in group order. For example, top-level
     * [a], group one [b, c] and group two with null adjustments give [a, b, c].
     */
    private List<RefundAdjustment> getRefundAdjustments(RefundDetails refundDetails) {
        List<RefundAdjustment> adjustments = CollectionUtils.emptyIfNull(refundDetails.getAdjustments());
        List<RefundGroup> refundGroups = CollectionUtils.emptyIfNull(refundDetails.getRefundGroups());

        // Copying into a new ArrayList keeps the addAll calls below from writing into the list
        // that refundDetails holds.
        List<RefundAdjustment> allAdjustments = new ArrayList<>(adjustments);

        for (RefundGroup refundGroup : refundGroups) {
            allAdjustments.addAll(CollectionUtils.emptyIfNull(refundGroup.getAdjustments()));
        }
        return allAdjustments;
    }

    public RefundPreview create(RefundDetails refundDetails) {

        Price purchasePrice = refundDetails.getPurchasePrice();
        Price refundAmount = refundDetails.getRefundAmount();
        String groupId = getGroupId(refundDetails);
        List<RefundAdjustment> refundAdjustments = getRefundAdjustments(refundDetails);

        List<String> refundableTicketIds = new ArrayList<>();
        List<String> nonRefundableTicketIds = new ArrayList<>();
        List<RefundGroup> refundGroups = CollectionUtils.emptyIfNull(refundDetails.getRefundGroups());

        // Every ticket lands in exactly one of the two lists, in group order and then ticket
        // order. A ticket that appears in two groups is added twice.
        for (RefundGroup refundGroup : refundGroups) {
            for (RefundTicket refundTicket : refundGroup.getTickets()) {
                if (refundTicket.getRefundable()) {
                    refundableTicketIds.add(refundTicket.getId());
                } else {
                    nonRefundableTicketIds.add(refundTicket.getId());
                }
            }
        }

        return new RefundPreview(
                groupId,
                purchasePrice,
                refundAmount,
                refundAdjustments,
                refundableTicketIds,
                nonRefundableTicketIds);
    }
}
