/*
 * Builds a new UsagePeriodInfoGenerator on each call, pairing the shared UsagePeriodProcessorJob
 * with one ticket, and keeps no state of its own.
 */
package com.belsavik.justride.sdk.jobs.ticket.usage_period;

import com.belsavik.justride.sdk.internal.generators.UsagePeriodInfoGenerator;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;

public class GetUsagePeriodInfoGeneratorJob {

    private final UsagePeriodProcessorJob usagePeriodProcessorJob;

    public GetUsagePeriodInfoGeneratorJob(final UsagePeriodProcessorJob usagePeriodProcessorJob) {
        this.usagePeriodProcessorJob = usagePeriodProcessorJob;
    }

    public UsagePeriodInfoGenerator getUsagePeriodInfoGeneratorWithTicket(final Ticket ticket) {
        return new UsagePeriodInfoGenerator(usagePeriodProcessorJob, ticket);
    }
}
