package com.belsavik.justride.sdk.models.ticket_activation;

/**
 * One activation of a ticket made on this device and not yet synced: when it started
 * (milliseconds since the epoch).
 */
public class TicketActivationRecord {

    private final long timestamp;

    public TicketActivationRecord(final long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
