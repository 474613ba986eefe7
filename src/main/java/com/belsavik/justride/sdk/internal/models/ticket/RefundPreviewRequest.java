/*
 * Mutable broker request that adds a group id to whatever BrokerRequest already carries. Equality
 * and hashing first defer to the superclass and then fold in the group id, and two null ids count
 * as equal.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

public class RefundPreviewRequest extends BrokerRequest {

    private String groupId;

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
        final RefundPreviewRequest that = (RefundPreviewRequest) o;
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the usual multiply-by-31 combination, with a null group id contributing 0; for
        // example, a null id gives 31 times the superclass hash.
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        return result;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

}
