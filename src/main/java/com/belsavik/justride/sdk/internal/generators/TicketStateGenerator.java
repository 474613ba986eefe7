package com.belsavik.justride.sdk.internal.generators;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateFunction;

/**
 * Gives one ticket's state anew each time it is asked, so a screen can follow the ticket as its
 * activation runs out.
 */
public class TicketStateGenerator {

    private final GetTicketStateFunction getTicketStateFunction;
    private final Ticket ticket;

    public TicketStateGenerator(final GetTicketStateFunction getTicketStateFunction, final Ticket ticket) {
        this.getTicketStateFunction = getTicketStateFunction;
        this.ticket = ticket;
    }

    public TicketState generate() {
        return getTicketStateFunction.apply(ticket);
    }
}
