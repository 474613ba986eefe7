package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.Objects;

/**
 * A ticket as the server sends it: its id and its JSON body, stored as is.
 */
public class RawTicket {

    private final String ticketId;
    private final String data;

    public RawTicket(final String ticketId, final String data) {
        this.ticketId = ticketId;
        this.data = data;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getData() {
        return data;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final RawTicket that = (RawTicket) o;
        return Objects.equals(ticketId, that.ticketId) && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ticketId, data);
    }
}
