/*
 * Guards GetAllTicketDetailsJob with the universal-ticket API entitlement; when the entitlement is
 * present, the job's result is returned as it is.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;

import java.util.List;

/**
 * The details of every ticket in the wallet, for brands entitled to the universal ticket.
 */
public class GetAllTicketDetailsUseCase implements UseCase<List<TicketDetails>> {

    private final ApiEntitlements apiEntitlements;
    private final GetAllTicketDetailsJob getAllTicketDetailsJob;

    public GetAllTicketDetailsUseCase(final ApiEntitlements apiEntitlements, final GetAllTicketDetailsJob getAllTicketDetailsJob) {
        this.apiEntitlements = apiEntitlements;
        this.getAllTicketDetailsJob = getAllTicketDetailsJob;
    }

    @Override
    public JobResult<List<TicketDetails>> execute() {
        // Checked before any wallet access, so a brand without the entitlement gets the
        // UniversalTicketError whatever its wallet holds.
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        return getAllTicketDetailsJob.execute();
    }
}
