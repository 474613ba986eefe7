/*
 * Mutable broker request that names a group id and an expected refund amount. The nested Factory
 * fills both from a RefundPreview, so the request carries the preview's group and refund amount.
 * Equality and hashing extend the BrokerRequest versions with these two fields, and both fields
 * are handled in a null-tolerant way.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;
import com.belsavik.justride.sdk.models.ticket.Price;
import com.belsavik.justride.sdk.models.ticket.RefundPreview;

public class RefundRequest extends BrokerRequest {

    private String groupId;
    private Price expectedRefund;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }
        final RefundRequest that = (RefundRequest) o;

        // Returns false on a group id mismatch before it looks at the expected refund; two null
        // ids count as matching.
        if (groupId != null ? !groupId.equals(that.groupId) : that.groupId != null) {
            return false;
        }
        return expectedRefund != null
                ? expectedRefund.equals(that.expectedRefund)
                : that.expectedRefund == null;
    }

    public Price getExpectedRefund() {
        return expectedRefund;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public int hashCode() {
        // Folds in each field with the multiply-by-31 pattern, with nulls contributing 0, in the
        // same order that equals checks them.
        int result = super.hashCode();
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (expectedRefund != null ? expectedRefund.hashCode() : 0);
        return result;
    }

    public void setExpectedRefund(final Price expectedRefund) {
        this.expectedRefund = expectedRefund;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public static class Factory {

        /**
         * Copies the preview's group id and its refund amount onto a new request, where the amount
         * becomes expectedRefund. A null preview throws NullPointerException at the first getter
         * call.
         */
        public RefundRequest create(final RefundPreview refundPreview) {
            final RefundRequest request = new RefundRequest();
            request.setGroupId(refundPreview.getGroupId());
            request.setExpectedRefund(refundPreview.getRefundAmount());
            return request;
        }

    }
}
