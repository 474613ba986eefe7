/*
 * Converts each ticket to its wallet summary through TicketSummaryFactory and always returns
 * success.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet summaries of tickets, in the same order.
 */
public class GetTicketSummaryListJob {

    private final TicketSummaryFactory ticketSummaryFactory;

    public GetTicketSummaryListJob(final TicketSummaryFactory ticketSummaryFactory) {
        this.ticketSummaryFactory = ticketSummaryFactory;
    }

    /**
     * A null list throws on size(). An empty list yields an empty success, and otherwise there is
     * exactly one summary per input ticket, at the same index.
     */
    public JobResult<List<TicketSummary>> execute(final List<Ticket> tickets) {
        final List<TicketSummary> summaries = new ArrayList<>(tickets.size());
        for (final Ticket ticket : tickets) {
            summaries.add(ticketSummaryFactory.convert(ticket));
        }
        return new JobResult<>(summaries, null);
    }
}
