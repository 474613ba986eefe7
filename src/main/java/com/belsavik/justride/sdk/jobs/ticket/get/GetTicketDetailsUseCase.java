/*
 * Checks the universal-ticket entitlement, loads one ticket by id with GetTicketJob and converts
 * it with TicketDetailsFactory; a failure at any step ends the call.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;

/**
 * The details of one ticket, for brands entitled to the universal ticket.
 */
public class GetTicketDetailsUseCase {

    private final GetTicketJob getTicketJob;
    private final ApiEntitlements apiEntitlements;
    private final TicketDetailsFactory ticketDetailsFactory;

    public GetTicketDetailsUseCase(final GetTicketJob getTicketJob, final ApiEntitlements apiEntitlements,
                                   final TicketDetailsFactory ticketDetailsFactory) {
        this.getTicketJob = getTicketJob;
        this.apiEntitlements = apiEntitlements;
        this.ticketDetailsFactory = ticketDetailsFactory;
    }

    public JobResult<TicketDetails> execute(final String ticketId) {
        // Checked first, so without the entitlement the ticket is not loaded at all.
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        final JobResult<Ticket> ticket = getTicketJob.execute(ticketId);
        if (ticket.hasFailed()) {
            // A loading failure is passed through, and nothing is converted.
            return new JobResult<>(null, ticket.getFailure());
        }
        // The conversion result is returned as it is, including any failure.
        return ticketDetailsFactory.convert(ticket.getSuccess());
    }
}
