/*
 * Builds the public ActivationSummary from a ticket's internal activation details, turning the
 * start and end timestamps into dates through SafeConversionUtils.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.models.ticket.ActivationSummary;

/**
 * The public activation summary of a ticket; a ticket without activation details has no start or
 * end, none used and no limit.
 */
public class ActivationSummaryFactory {

    private final SafeConversionUtils safeConversionUtils;

    public ActivationSummaryFactory(final SafeConversionUtils safeConversionUtils) {
        this.safeConversionUtils = safeConversionUtils;
    }

    public ActivationSummary create(final Ticket ticket) {
        final ActivationDetails details = ticket.getActivationDetails();
        if (details == null) {
            // Gives zero activations and a false implicit flag, and the maximum is null.
            return new ActivationSummary(null, null, 0, null, false);
        }
        // A null activation count becomes 0, while a null maximum is passed through as null; both
        // timestamps go through the safe date conversion.
        return new ActivationSummary(
                safeConversionUtils.toDate(details.getActivationStartTimestamp()),
                safeConversionUtils.toDate(details.getActivationEndTimestamp()),
                details.getActivations() == null ? 0 : details.getActivations(),
                details.getMaxActivations(),
                details.isImplicitActivation());
    }
}
