/*
 * Collects the inputs for UsagePeriodCalculator from a ticket and returns its result: activation
 * start, fixed duration, calendar days, minimum activation duration, validity end and a time zone.
 * The time zone name is fixed at construction. Runtime exceptions from the calculation become a
 * failure through ExceptionToErrorConverter.
 */
package com.belsavik.justride.sdk.jobs.ticket.usage_period;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.UsagePeriod;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculationResult;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculator;

import java.util.TimeZone;

/**
 * Works out the usage period of a ticket from its activation start. A ticket without a usage
 * period, or not activated yet, gives a success holding null.
 */
public class GetUsagePeriodCalculationResultJob {

    private final UsagePeriodCalculator usagePeriodCalculator;
    private final CurrentTimeProvider currentTimeProvider;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final String timeZone;

    public GetUsagePeriodCalculationResultJob(final UsagePeriodCalculator usagePeriodCalculator,
                                              final CurrentTimeProvider currentTimeProvider,
                                              final ExceptionToErrorConverter exceptionToErrorConverter,
                                              final String timeZone) {
        this.usagePeriodCalculator = usagePeriodCalculator;
        this.currentTimeProvider = currentTimeProvider;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.timeZone = timeZone;
    }

    public JobResult<UsagePeriodCalculationResult> execute(final Ticket ticket) {
        final UsagePeriod usagePeriod = ticket.getUsagePeriod();
        final ActivationDetails activation = ticket.getActivationDetails();
        // A usage period needs a duration, calendar days or both. With neither of them, or with no
        // activation start, nothing is computed and a success holding null is returned.
        if (usagePeriod == null || activation == null || activation.getActivationStartTimestamp() == null
                || (usagePeriod.getDurationMs() == null && usagePeriod.getCalendarDays() == null)) {
            return new JobResult<>(null, null);
        }
        // A missing validity period or end is passed as null, not as a default.
        final Long validTo = ticket.getValidityPeriod() == null ? null : ticket.getValidityPeriod().getValidToTimestamp();
        // A missing minimum is taken as 0 ms, and a missing duration below is likewise 0, while
        // missing calendar days stay null.
        final long minimum = usagePeriod.getMinActivationDurationMs() == null ? 0L : usagePeriod.getMinActivationDurationMs();
        try {
            // A null zone name uses the device default zone; TimeZone.getTimeZone returns GMT for
            // an ID it does not recognise.
            return new JobResult<>(usagePeriodCalculator.calculate(
                    activation.getActivationStartTimestamp(),
                    usagePeriod.getDurationMs() == null ? 0L : usagePeriod.getDurationMs(),
                    usagePeriod.getCalendarDays(),
                    minimum,
                    validTo,
                    timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone)), null);
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, so such errors come back as a failure result
            // instead of propagating.
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
    }
}
