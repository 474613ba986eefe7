package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

/**
 * When the ticket is expected to be finished: the end of its last allowed activation once every
 * activation is used, else the end of its validity.
 */
public class ExpectedFinalizationTimestampUpdater {

    public Long update(final Ticket ticket) {
        final ActivationDetails details = ticket.getActivationDetails();
        final Long validTo = ticket.getValidityPeriod() == null ? null : ticket.getValidityPeriod().getValidToTimestamp();
        if (details != null && details.getMaxActivations() != null && details.getActivations() != null
                && details.getActivations() >= details.getMaxActivations()
                && details.getActivationEndTimestamp() != null) {
            return validTo == null ? details.getActivationEndTimestamp() : Math.min(validTo, details.getActivationEndTimestamp());
        }
        return validTo != null ? validTo : ticket.getExpectedFinalizationTimestamp();
    }
}
