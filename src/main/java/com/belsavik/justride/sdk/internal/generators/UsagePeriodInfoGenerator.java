/*
 * Ties one ticket to the usage-period job, so the ticket's usage period can be worked out again on
 * demand.
 */
package com.belsavik.justride.sdk.internal.generators;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;

/**
 * Gives one ticket's usage period anew each time it is asked.
 */
public class UsagePeriodInfoGenerator {

    /**
     * Both fields are set once and never change, so every call works on the same ticket.
     */
    private final UsagePeriodProcessorJob usagePeriodProcessorJob;
    private final Ticket ticket;

    public UsagePeriodInfoGenerator(final UsagePeriodProcessorJob usagePeriodProcessorJob, final Ticket ticket) {
        this.usagePeriodProcessorJob = usagePeriodProcessorJob;
        this.ticket = ticket;
    }

    /**
     * Runs the job afresh on each call and keeps no result between calls. Any failure comes back
     * inside the JobResult.
     */
    public JobResult<UsagePeriodInfo> generate() {
        return usagePeriodProcessorJob.execute(ticket);
    }
}
