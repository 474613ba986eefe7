package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;

/**
 * The end of the current activation: the usage period's expiry when the ticket has one, else the
 * broker's end, kept only when it belongs to the same start.
 */
public class ActivationEndTimestampUpdater {

    public Long update(final ActivationDetails details, final Long start, final UsagePeriodInfo usagePeriodInfo) {
        if (usagePeriodInfo != null && usagePeriodInfo.hasUsagePeriod()) {
            return usagePeriodInfo.getExpiryDate().getTime();
        }
        if (details == null || start == null || !start.equals(details.getActivationStartTimestamp())) {
            return null;
        }
        return details.getActivationEndTimestamp();
    }
}
