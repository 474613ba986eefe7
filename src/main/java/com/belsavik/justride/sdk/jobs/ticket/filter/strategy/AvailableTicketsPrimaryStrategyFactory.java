package com.belsavik.justride.sdk.jobs.ticket.filter.strategy;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;

import java.util.Comparator;

/**
 * The first ordering of available tickets: active ones, then usable ones, then the rest.
 */
public class AvailableTicketsPrimaryStrategyFactory {

    private static int rank(final TicketState state) {
        if (state.isActive()) {
            return 0;
        }
        if (state == TicketState.LIVE) {
            return 1;
        }
        return state == TicketState.BEFORE_VP ? 2 : 3;
    }

    public Comparator<Ticket> create() {
        return (a, b) -> Integer.compare(rank(a.getState()), rank(b.getState()));
    }
}
