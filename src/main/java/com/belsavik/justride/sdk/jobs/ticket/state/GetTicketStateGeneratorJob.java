/*
 * Pairs the shared GetTicketStateFunction with one ticket by building a new TicketStateGenerator
 * on each call, and keeps no state of its own.
 */
package com.belsavik.justride.sdk.jobs.ticket.state;

import com.belsavik.justride.sdk.internal.generators.TicketStateGenerator;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

public class GetTicketStateGeneratorJob {

    private final GetTicketStateFunction getTicketStateFunction;

    public GetTicketStateGeneratorJob(final GetTicketStateFunction getTicketStateFunction) {
        this.getTicketStateFunction = getTicketStateFunction;
    }

    public TicketStateGenerator getTicketStateGeneratorWithTicket(final Ticket ticket) {
        return new TicketStateGenerator(getTicketStateFunction, ticket);
    }
}
