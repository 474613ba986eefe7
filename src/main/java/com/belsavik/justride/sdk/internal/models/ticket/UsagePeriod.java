package com.belsavik.justride.sdk.internal.models.ticket;

/**
 * How long a ticket can be used once activated: a duration, or a number of calendar days (ending
 * at local midnight in the brand's time zone), and the shortest period the product promises.
 */
public class UsagePeriod {

    private Long durationMs;
    private Integer calendarDays;
    private Long minActivationDurationMs;

    public Long getDurationMs() {
        return durationMs;
    }

    public Integer getCalendarDays() {
        return calendarDays;
    }

    public Long getMinActivationDurationMs() {
        return minActivationDurationMs;
    }
}
