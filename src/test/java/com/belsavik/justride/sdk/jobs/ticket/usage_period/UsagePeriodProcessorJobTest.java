/*
 * Checks UsagePeriodProcessorJob on tickets parsed from JSON under a fixed clock: whether a
 * 90-minute usage period counted from activation is running, its effective length and expiry, and
 * the flags for a period cut off by the ticket's validity end. A ticket with no usage period
 * reports none and a zero expiry.
 */
package com.belsavik.justride.sdk.jobs.ticket.usage_period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculator;
import com.google.gson.Gson;

import org.junit.Test;

/** The usage period an activated ticket shows: running or not, its length, and whether it was cut short. */
public class UsagePeriodProcessorJobTest {

    private static final long MIN = 60_000L;
    private static final long START = 1_000_000_000_000L;

    /**
     * Builds the job and its calculation job on the same clock fixed at now, so now alone decides
     * each result, and returns the successful result.
     */
    private static UsagePeriodInfo info(long now, String ticketJson) {
        CurrentTimeProvider clock = new CurrentTimeProvider() {
            @Override
            public long provide() {
                return now;
            }
        };
        UsagePeriodProcessorJob job = new UsagePeriodProcessorJob(new GetUsagePeriodCalculationResultJob(
                new UsagePeriodCalculator(), clock, new ExceptionToErrorConverter(), "UTC"), clock);
        return job.execute(new Gson().fromJson(ticketJson, Ticket.class)).getSuccess();
    }

    /**
     * An active ticket activated at START with a 90-minute period and a 60-minute minimum; only
     * the validity end varies between cases.
     */
    private static String ticket(long validTo) {
        return "{\"id\":\"t1\",\"state\":\"ACTIVE\",\"validityPeriod\":{\"validToTimestamp\":" + validTo + "},"
                + "\"activationDetails\":{\"activationStartTimestamp\":" + START + "},"
                + "\"usagePeriod\":{\"durationMs\":" + 90 * MIN + ",\"minActivationDurationMs\":" + 60 * MIN + "}}";
    }

    @Test
    public void usagePeriodRunsUntilItsExclusiveEndAndReportsTruncation() {
        // Full 90 minutes, well inside the ticket's validity.
        UsagePeriodInfo full = info(START + 10 * MIN, ticket(START + 600 * MIN));
        assertTrue(full.hasUsagePeriod());
        assertTrue(full.isUsagePeriodActive());
        assertEquals(90 * MIN, full.getEffectiveDurationMillis());
        // Expiry is activation plus duration: START + 90 minutes.
        assertEquals(START + 90 * MIN, full.getExpiryDate().getTime());
        assertFalse(full.isShortened());
        assertFalse(full.isTruncatedAndStillActive());

        // The end is exclusive.
        assertFalse(info(START + 90 * MIN, ticket(START + 600 * MIN)).isUsagePeriodActive());

        // The ticket expires after 30 minutes: cut short by expiry, which is not "shortened".
        UsagePeriodInfo truncated = info(START + 10 * MIN, ticket(START + 30 * MIN));
        // The effective length is capped at the validity end: 30 minutes, not 90.
        assertEquals(30 * MIN, truncated.getEffectiveDurationMillis());
        assertFalse(truncated.isShortened());
        assertTrue(truncated.isTruncatedAndStillActive());
        // At START + 30 minutes the validity end is reached, so the period no longer counts as
        // truncated and still active.
        assertFalse(info(START + 30 * MIN, ticket(START + 30 * MIN)).isTruncatedAndStillActive());

        // No usage period: nothing to show.
        UsagePeriodInfo none = info(START, "{\"id\":\"t2\",\"state\":\"LIVE\"}");
        assertFalse(none.hasUsagePeriod());
        // Without a usage period the expiry time is zero rather than null.
        assertEquals(0L, none.getExpiryDate().getTime());
    }
}
