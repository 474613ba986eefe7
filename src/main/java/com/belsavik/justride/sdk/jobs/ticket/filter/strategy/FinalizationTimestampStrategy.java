package com.belsavik.justride.sdk.jobs.ticket.filter.strategy;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.Comparator;

/**
 * Orders tickets by when they reached their final state, most recent first; tickets without that
 * time come last.
 */
public class FinalizationTimestampStrategy implements Comparator<Ticket> {

    @Override
    public int compare(final Ticket a, final Ticket b) {
        final Long ta = a.getFinalizationTimestamp();
        final Long tb = b.getFinalizationTimestamp();
        if (ta == null || tb == null) {
            return ta == null ? (tb == null ? 0 : 1) : -1;
        }
        return Long.compare(tb, ta);
    }
}
