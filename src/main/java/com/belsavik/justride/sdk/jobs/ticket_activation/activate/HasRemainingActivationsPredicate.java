package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

/**
 * Whether a ticket may be activated again: it has no limit, or has used fewer activations than
 * its limit.
 */
public class HasRemainingActivationsPredicate {

    public boolean test(final Ticket ticket) {
        final ActivationDetails details = ticket.getActivationDetails();
        if (details == null || details.getMaxActivations() == null) {
            return true;
        }
        final int used = details.getActivations() == null ? 0 : details.getActivations();
        return used < details.getMaxActivations();
    }
}
