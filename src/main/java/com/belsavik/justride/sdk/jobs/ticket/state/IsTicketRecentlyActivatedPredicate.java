/*
 * Compares the activation start with the current time from CurrentTimeProvider, both in
 * milliseconds.
 */
package com.belsavik.justride.sdk.jobs.ticket.state;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

/**
 * Whether the ticket's current activation began no more than the given number of seconds ago.
 */
public class IsTicketRecentlyActivatedPredicate {

    private final CurrentTimeProvider currentTimeProvider;

    public IsTicketRecentlyActivatedPredicate(final CurrentTimeProvider currentTimeProvider) {
        this.currentTimeProvider = currentTimeProvider;
    }

    public boolean test(final Ticket ticket, final long withinSeconds) {
        // With no activation details or no start, the ticket has not been activated, so the answer
        // is false.
        if (ticket.getActivationDetails() == null || ticket.getActivationDetails().getActivationStartTimestamp() == null) {
            return false;
        }
        final long age = currentTimeProvider.provide() - ticket.getActivationDetails().getActivationStartTimestamp();
        // A start in the future gives a negative age and so false. The bound is inclusive; e.g.
        // withinSeconds 30 accepts ages from 0 to 30000 ms.
        return age >= 0 && age <= withinSeconds * 1000L;
    }
}
