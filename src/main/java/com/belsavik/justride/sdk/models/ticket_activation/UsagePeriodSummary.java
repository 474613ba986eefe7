package com.belsavik.justride.sdk.models.ticket_activation;

import java.util.Date;

/**
 * The usage period an activation would start: how long it lasts and when it ends, and whether the
 * ticket's expiry cuts it short.
 */
public class UsagePeriodSummary {

    private final long durationMillis;
    private final Date endDate;
    private final boolean truncatedByExpiry;

    public UsagePeriodSummary(final long durationMillis, final Date endDate, final boolean truncatedByExpiry) {
        this.durationMillis = durationMillis;
        this.endDate = endDate;
        this.truncatedByExpiry = truncatedByExpiry;
    }

    public long getDurationMillis() { return durationMillis; }
    public Date getEndDate() { return endDate; }
    public boolean isTruncatedByExpiry() { return truncatedByExpiry; }
}
