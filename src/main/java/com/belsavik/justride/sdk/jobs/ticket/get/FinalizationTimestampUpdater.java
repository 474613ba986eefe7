package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;

/**
 * A ticket that has become used or expired is finalised at the end of its last activation, or at
 * the end of its validity; the broker's finalisation stands when it gave one.
 */
public class FinalizationTimestampUpdater {

    public Long update(final Ticket ticket, final TicketState state) {
        if (ticket.getFinalizationTimestamp() != null) {
            return ticket.getFinalizationTimestamp();
        }
        if (state != TicketState.USED && state != TicketState.EXPIRED) {
            return null;
        }
        if (state == TicketState.USED && ticket.getActivationDetails() != null
                && ticket.getActivationDetails().getActivationEndTimestamp() != null) {
            return ticket.getActivationDetails().getActivationEndTimestamp();
        }
        return ticket.getValidityPeriod() == null ? null : ticket.getValidityPeriod().getValidToTimestamp();
    }
}
