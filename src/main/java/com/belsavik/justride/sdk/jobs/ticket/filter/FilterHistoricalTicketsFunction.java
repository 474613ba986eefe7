/*
 * Copies the finished tickets from a list into a new list and sorts it with
 * FinalizationTimestampStrategy, leaving the input untouched.
 */
package com.belsavik.justride.sdk.jobs.ticket.filter;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.FinalizationTimestampStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The tickets of the account history: those in a final state (used, cancelled, refunded,
 * expired), most recently finished first.
 */
public class FilterHistoricalTicketsFunction {

    private final FinalizationTimestampStrategy finalizationTimestampStrategy;

    public FilterHistoricalTicketsFunction(final FinalizationTimestampStrategy finalizationTimestampStrategy) {
        this.finalizationTimestampStrategy = finalizationTimestampStrategy;
    }

    public List<Ticket> apply(final List<Ticket> tickets) {
        final List<Ticket> historical = new ArrayList<>();
        for (final Ticket ticket : tickets) {
            final TicketState state = ticket.getState();
            // Every other state, including active and not-yet-valid tickets, is left out.
            if (state == TicketState.USED || state == TicketState.CANCELLED
                    || state == TicketState.REFUNDED || state == TicketState.EXPIRED) {
                historical.add(ticket);
            }
        }
        // Tickets finalised at 50 and 90, plus one with no finalisation time, come out as 90, 50,
        // then the one without a time.
        historical.sort(finalizationTimestampStrategy);
        return historical;
    }
}
