package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device keeps about its stored tickets: their ids, the storage version they were saved
 * with, and the last sync with the server (session token and time, epoch milliseconds).
 */
public class LocalTicketsMetadata {

    private final List<String> ticketIds;
    private final int ticketStorageVersion;
    private final String lastSynchronisationSessionToken;
    private final long lastSynchronisationTimestamp;

    public LocalTicketsMetadata(final List<String> ticketIds,
                                final int ticketStorageVersion,
                                final String lastSynchronisationSessionToken,
                                final long lastSynchronisationTimestamp) {
        this.ticketIds = ticketIds == null ? new ArrayList<String>() : new ArrayList<>(ticketIds);
        this.ticketStorageVersion = ticketStorageVersion;
        this.lastSynchronisationSessionToken = lastSynchronisationSessionToken;
        this.lastSynchronisationTimestamp = lastSynchronisationTimestamp;
    }

    public List<String> getTicketIds() {
        return new ArrayList<>(ticketIds);
    }

    public int getTicketStorageVersion() {
        return ticketStorageVersion;
    }

    public String getLastSynchronisationSessionToken() {
        return lastSynchronisationSessionToken;
    }

    public long getLastSynchronisationTimestamp() {
        return lastSynchronisationTimestamp;
    }
}
