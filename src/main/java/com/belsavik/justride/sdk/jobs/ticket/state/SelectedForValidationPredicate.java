/*
 * Binds one ticket to a SelectedForValidationConfiguration. test hands the time check to a new
 * IsTicketRecentlyActivatedPredicate using the configured duration, and getColour returns the
 * configured colour. The constructor is package-private, so outside callers get instances from the
 * nested Factory, which supplies the shared clock.
 */
package com.belsavik.justride.sdk.jobs.ticket.state;

import com.belsavik.justride.sdk.internal.models.ticket.SelectedForValidationConfiguration;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

/**
 * Whether the ticket is "selected for validation" now, i.e. shown in the configured colour: its
 * activation began within the configured recent duration.
 */
public class SelectedForValidationPredicate {

    private final CurrentTimeProvider currentTimeProvider;
    private final SelectedForValidationConfiguration configuration;
    private final Ticket ticket;

    SelectedForValidationPredicate(final CurrentTimeProvider currentTimeProvider,
                                   final SelectedForValidationConfiguration configuration, final Ticket ticket) {
        this.currentTimeProvider = currentTimeProvider;
        this.configuration = configuration;
        this.ticket = ticket;
    }

    /**
     * Evaluated against the current time on every call, so the same instance turns from true to
     * false once the configured duration has passed.
     */
    public boolean test() {
        return new IsTicketRecentlyActivatedPredicate(currentTimeProvider)
                .test(ticket, configuration.getRecentActivationDurationInSeconds());
    }

    /**
     * Returned whether or not test holds; callers choose when to use it.
     */
    public int getColour() {
        return configuration.getColour();
    }

    public static class Factory {
        private final CurrentTimeProvider currentTimeProvider;

        public Factory(final CurrentTimeProvider currentTimeProvider) {
            this.currentTimeProvider = currentTimeProvider;
        }

        public SelectedForValidationPredicate create(final SelectedForValidationConfiguration configuration, final Ticket ticket) {
            return new SelectedForValidationPredicate(currentTimeProvider, configuration, ticket);
        }
    }
}
