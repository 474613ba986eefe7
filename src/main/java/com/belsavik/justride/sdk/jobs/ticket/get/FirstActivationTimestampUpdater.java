package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.List;

/**
 * The first activation of the ticket: the broker's start when it has one, else the earliest
 * activation made on this device; null when the ticket was never activated.
 */
public class FirstActivationTimestampUpdater {

    public Long update(final ActivationDetails details, final List<TicketActivationRecord> localActivations) {
        Long first = details == null ? null : details.getActivationStartTimestamp();
        if (first != null) {
            return first;
        }
        for (final TicketActivationRecord record : localActivations) {
            if (first == null || record.getTimestamp() < first) {
                first = record.getTimestamp();
            }
        }
        return first;
    }
}
