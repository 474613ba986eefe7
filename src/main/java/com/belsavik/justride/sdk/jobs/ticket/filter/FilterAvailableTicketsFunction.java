/*
 * Selects the tickets that are still usable from a list and sorts them with a comparator fixed at
 * construction. apply keeps tickets whose state is BEFORE_VP, LIVE, LIVE_UNUSABLE or active and
 * sorts that copy. The nested Factory builds the comparator from a caller's primary ordering,
 * followed by ActivationStartStrategy.
 */
package com.belsavik.justride.sdk.jobs.ticket.filter;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.ActivationStartStrategy;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.CompositeStrategyFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the tickets that can still be used (not yet valid, live or active) in the given order,
 * ties broken by the latest activation.
 */
public class FilterAvailableTicketsFunction {

    /**
     * The full ordering applied after filtering; when built by the Factory it is the primary
     * ordering, then activation start.
     */
    private final Comparator<Ticket> order;

    FilterAvailableTicketsFunction(final Comparator<Ticket> order) {
        this.order = order;
    }

    public List<Ticket> apply(final List<Ticket> tickets) {
        // A new list is filled, so the caller's list is neither filtered nor reordered in place.
        final List<Ticket> available = new ArrayList<>();
        for (final Ticket ticket : tickets) {
            final TicketState state = ticket.getState();
            if (state == TicketState.BEFORE_VP || state == TicketState.LIVE || state == TicketState.LIVE_UNUSABLE
                    || state.isActive()) {
                available.add(ticket);
            }
        }
        // List.sort is stable, so tickets that compare equal keep their input order.
        available.sort(order);
        return available;
    }

    /**
     * Lets callers supply only the primary ordering; activation start is always added as the
     * tie-breaker.
     */
    public static class Factory {
        private final CompositeStrategyFactory compositeStrategyFactory;
        private final ActivationStartStrategy activationStartStrategy;

        public Factory(final CompositeStrategyFactory compositeStrategyFactory, final ActivationStartStrategy activationStartStrategy) {
            this.compositeStrategyFactory = compositeStrategyFactory;
            this.activationStartStrategy = activationStartStrategy;
        }

        public FilterAvailableTicketsFunction create(final Comparator<Ticket> primaryStrategy) {
            // Ties under the primary comparator fall to activation start, latest first; for
            // example, two LIVE tickets started at 100 and 300 come out 300, then 100.
            return new FilterAvailableTicketsFunction(compositeStrategyFactory.create(primaryStrategy, activationStartStrategy));
        }
    }
}
