package com.belsavik.justride.sdk.internal.models.wallet;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.List;

/**
 * The tickets stored on this device that the SDK supports.
 */
public class Wallet {

    private final List<Ticket> tickets;

    public Wallet(final List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }
}
