package com.belsavik.justride.sdk.jobs.ticket.filter.strategy;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

import java.util.Comparator;

/**
 * Orders by the primary strategy, and ties by the secondary one.
 */
public class CompositeStrategyFactory {

    public Comparator<Ticket> create(final Comparator<Ticket> primary, final Comparator<Ticket> secondary) {
        return primary.thenComparing(secondary);
    }
}
