package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;

/**
 * Builds the ticket's activation details with the new start, end and count; the maximum and the
 * implicit flag stay as the broker gave them.
 */
public class ActivationsCountUpdater {

    public ActivationDetails update(final ActivationDetails details, final Long start, final Long end, final int count) {
        final Integer max = details == null ? null : details.getMaxActivations();
        final boolean implicit = details != null && details.isImplicitActivation();
        return new ActivationDetails(start, end, count, max, implicit);
    }
}
