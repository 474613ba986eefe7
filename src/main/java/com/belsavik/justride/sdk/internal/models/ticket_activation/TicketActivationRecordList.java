package com.belsavik.justride.sdk.internal.models.ticket_activation;

import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A ticket's unsynced activations, kept together as one stored value.
 */
public class TicketActivationRecordList extends ArrayList<TicketActivationRecord> {

    public TicketActivationRecordList(final Collection<TicketActivationRecord> records) {
        super(records);
    }
}
