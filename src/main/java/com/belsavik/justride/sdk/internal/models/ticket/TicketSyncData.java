package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.List;

/**
 * What the device tells the server about one ticket at sync: its unsynced activations, its state
 * and how many activations it has left (-1 for no limit).
 */
public class TicketSyncData {

    private final List<Long> activationStarts;
    private final List<TicketActivationSyncData> activations;
    private final String ticketId;
    private final String state;
    private final Integer remainingActivations;

    public TicketSyncData(final List<Long> activationStarts, final List<TicketActivationSyncData> activations,
                          final String ticketId, final String state, final Integer remainingActivations) {
        this.activationStarts = activationStarts;
        this.activations = activations;
        this.ticketId = ticketId;
        this.state = state;
        this.remainingActivations = remainingActivations;
    }

    public List<Long> getActivationStarts() {
        return activationStarts;
    }

    public String getTicketId() {
        return ticketId;
    }
}
