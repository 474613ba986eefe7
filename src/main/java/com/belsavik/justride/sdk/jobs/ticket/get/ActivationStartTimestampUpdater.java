package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.List;

/**
 * The start of the current activation: the latest of the broker's start and the activations made
 * on this device.
 */
public class ActivationStartTimestampUpdater {

    public Long update(final ActivationDetails details, final List<TicketActivationRecord> localActivations) {
        Long start = details == null ? null : details.getActivationStartTimestamp();
        for (final TicketActivationRecord record : localActivations) {
            if (start == null || record.getTimestamp() > start) {
                start = record.getTimestamp();
            }
        }
        return start;
    }
}
