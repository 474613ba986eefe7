package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.List;

/**
 * Adds to the broker's activation count the activations made on this device after the broker's
 * last known start (those the broker has not seen yet).
 */
public class ActivationsCountIncrementer {

    public int increment(final ActivationDetails details, final List<TicketActivationRecord> localActivations) {
        final Integer stored = details == null ? null : details.getActivations();
        final Long storedStart = details == null ? null : details.getActivationStartTimestamp();
        int count = stored == null ? 0 : stored;
        for (final TicketActivationRecord record : localActivations) {
            if (storedStart == null || record.getTimestamp() > storedStart) {
                count++;
            }
        }
        return count;
    }
}
