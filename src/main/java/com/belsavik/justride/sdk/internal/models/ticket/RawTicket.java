package com.belsavik.justride.sdk.internal.models.ticket;

import java.util.Objects;

/**
 * A ticket as the server sends it: its id and its JSON body (read as a Ticket), stored as is.
 */
public class RawTicket {

    private final String ticketId;
    private final String data;
    private final ActivationDetails activationDetails;

    /**
     * @param activationDetails the activation state the server holds for the ticket, kept as a
     *                          backup apart from the ticket; null when it has none
     */
    public RawTicket(final String ticketId, final String data, final ActivationDetails activationDetails) {
        this.ticketId = ticketId;
        this.data = data;
        this.activationDetails = activationDetails;
    }

    public ActivationDetails getActivationDetails() {
        return activationDetails;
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
