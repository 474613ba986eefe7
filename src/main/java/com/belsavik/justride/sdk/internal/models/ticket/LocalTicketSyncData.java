/*
 * Wraps a map from each ticket to its sync data, stored through ImmutableMaps.copyOf at
 * construction. Equality and hashing delegate entirely to that stored map, so two instances are
 * equal whenever their maps hold equal entries.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.helpers.ImmutableMaps;

import java.util.Map;
import java.util.Objects;

public class LocalTicketSyncData {

    private final Map<Ticket, TicketSyncData> ticketSyncDataMap;

    public LocalTicketSyncData(final Map<Ticket, TicketSyncData> ticketSyncDataMap) {
        this.ticketSyncDataMap = ImmutableMaps.copyOf(ticketSyncDataMap);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final LocalTicketSyncData that = (LocalTicketSyncData) o;
        return ticketSyncDataMap.equals(that.ticketSyncDataMap);
    }

    public Map<Ticket, TicketSyncData> getTicketSyncDataMap() {
        // Returns the stored map itself rather than a new one, so every caller sees the same
        // instance.
        return ticketSyncDataMap;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ticketSyncDataMap);
    }

}
