/*
 * Compares tickets by the start timestamp in their activation details; it is used as the
 * tie-breaker when available tickets are ordered.
 */
package com.belsavik.justride.sdk.jobs.ticket.filter.strategy;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.Comparator;

/**
 * Latest activation first; tickets never activated come last.
 */
public class ActivationStartStrategy implements Comparator<Ticket> {

    private static Long start(final Ticket ticket) {
        return ticket.getActivationDetails() == null ? null : ticket.getActivationDetails().getActivationStartTimestamp();
    }

    @Override
    public int compare(final Ticket a, final Ticket b) {
        final Long ta = start(a);
        final Long tb = start(b);
        if (ta == null || tb == null) {
            // Null sorts after any value: null against 5 gives 1, 5 against null gives -1, and two
            // nulls give 0.
            return ta == null ? (tb == null ? 0 : 1) : -1;
        }
        // The arguments are swapped to give descending order; starts of 300 and 100 give a
        // negative result, so 300 comes first.
        return Long.compare(tb, ta);
    }
}
