/*
 * Broker response that carries a RefundDetails set once through the constructor. Equality requires
 * the BrokerResponse state to match as well as the details.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;

import java.util.Objects;

public class RefundPreviewResponse extends BrokerResponse {

    private RefundDetails refundDetails;

    public RefundPreviewResponse(final RefundDetails refundDetails) {
        this.refundDetails = refundDetails;
    }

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
        final RefundPreviewResponse that = (RefundPreviewResponse) o;
        // Dereferences refundDetails directly, so equals expects it to be non-null, whereas
        // hashCode passes it through Objects.hash, which accepts null.
        return refundDetails.equals(that.refundDetails);
    }

    public RefundDetails getRefundDetails() {
        return refundDetails;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), refundDetails);
    }

}
