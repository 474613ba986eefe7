/*
 * Mutable broker response that holds a refunded amount and a list of RawTicket entries, both set
 * through setters and both possibly null. Equality and hashing extend the BrokerResponse versions
 * with these two fields.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.List;

public class RefundResponse extends BrokerResponse {

    private Price refundedAmount;
    private List<RawTicket> ticketsRefunded;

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
        final RefundResponse that = (RefundResponse) o;
        // Both fields are compared in a null-tolerant way after the superclass check, so two
        // responses with neither field set are equal whenever their BrokerResponse parts match.
        if (refundedAmount != null
                ? !refundedAmount.equals(that.refundedAmount)
                : that.refundedAmount != null) {
            return false;
        }
        return ticketsRefunded != null
                ? ticketsRefunded.equals(that.ticketsRefunded)
                : that.ticketsRefunded == null;
    }

    public Price getRefundedAmount() {
        return refundedAmount;
    }

    public List<RawTicket> getTicketsRefunded() {
        return ticketsRefunded;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies the running hash by 31 and adds the field's hash, or 0 for null;
        // for example, with both fields null the result is 961 times the superclass hash.
        result = 31 * result + (refundedAmount != null ? refundedAmount.hashCode() : 0);
        result = 31 * result + (ticketsRefunded != null ? ticketsRefunded.hashCode() : 0);
        return result;
    }

    public void setRefundedAmount(final Price refundedAmount) {
        this.refundedAmount = refundedAmount;
    }

    public void setTicketsRefunded(final List<RawTicket> ticketsRefunded) {
        this.ticketsRefunded = ticketsRefunded;
    }
}
