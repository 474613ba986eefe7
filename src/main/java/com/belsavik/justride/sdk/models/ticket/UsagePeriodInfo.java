package com.belsavik.justride.sdk.models.ticket;

import java.util.Date;

/**
 * The usage period of an activated ticket, as the ticket screen shows it: whether there is one,
 * whether it is running, how long it lasts, when it ends, and whether it was cut short.
 */
public class UsagePeriodInfo {

    private final boolean hasUsagePeriod;
    private final boolean usagePeriodActive;
    private final long effectiveDurationMillis;
    private final Date expiryDate;
    private final boolean shortened;
    private final boolean truncatedAndStillActive;

    public UsagePeriodInfo(final boolean hasUsagePeriod,
                           final boolean usagePeriodActive,
                           final long effectiveDurationMillis,
                           final Date expiryDate,
                           final boolean shortened,
                           final boolean truncatedAndStillActive) {
        this.hasUsagePeriod = hasUsagePeriod;
        this.usagePeriodActive = usagePeriodActive;
        this.effectiveDurationMillis = effectiveDurationMillis;
        this.expiryDate = expiryDate;
        this.shortened = shortened;
        this.truncatedAndStillActive = truncatedAndStillActive;
    }

    public boolean hasUsagePeriod() {
        return hasUsagePeriod;
    }

    public boolean isUsagePeriodActive() {
        return usagePeriodActive;
    }

    public long getEffectiveDurationMillis() {
        return effectiveDurationMillis;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public boolean isShortened() {
        return shortened;
    }

    public boolean isTruncatedAndStillActive() {
        return truncatedAndStillActive;
    }
}
