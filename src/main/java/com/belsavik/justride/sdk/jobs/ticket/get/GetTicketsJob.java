package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads several tickets. With skipFailed a ticket that can't be read is left out; otherwise the
 * first failure fails the whole list.
 */
public class GetTicketsJob {

    private final GetTicketJob getTicketJob;

    public GetTicketsJob(final GetTicketJob getTicketJob) {
        this.getTicketJob = getTicketJob;
    }

    public JobResult<List<Ticket>> getTickets(final List<String> ticketIds, final boolean skipFailed) {
        final List<Ticket> tickets = new ArrayList<>();
        for (final String ticketId : ticketIds) {
            final JobResult<Ticket> result = getTicketJob.execute(ticketId);
            if (result.hasFailed()) {
                if (skipFailed) {
                    continue;
                }
                return new JobResult<>(null, result.getFailure());
            }
            tickets.add(result.getSuccess());
        }
        return new JobResult<>(tickets, null);
    }
}
