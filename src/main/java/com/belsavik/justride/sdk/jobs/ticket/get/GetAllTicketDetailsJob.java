/*
 * Loads the wallet with GetWalletJob, converts each of its tickets with TicketDetailsFactory in
 * wallet order, and returns either the list or the first failure met.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.ticket.TicketDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of every ticket in the wallet; one that fails to convert fails the list.
 */
public class GetAllTicketDetailsJob {

    private final GetWalletJob getWalletJob;
    private final TicketDetailsFactory ticketDetailsFactory;

    public GetAllTicketDetailsJob(final GetWalletJob getWalletJob, final TicketDetailsFactory ticketDetailsFactory) {
        this.getWalletJob = getWalletJob;
        this.ticketDetailsFactory = ticketDetailsFactory;
    }

    public JobResult<List<TicketDetails>> execute() {
        final JobResult<Wallet> wallet = getWalletJob.execute();
        if (wallet.hasFailed()) {
            // A wallet failure is passed through, and no ticket is converted.
            return new JobResult<>(null, wallet.getFailure());
        }
        final List<TicketDetails> details = new ArrayList<>();
        // The loaded wallet and its ticket list must be non-null here.
        for (final Ticket ticket : wallet.getSuccess().getTickets()) {
            final JobResult<TicketDetails> converted = ticketDetailsFactory.convert(ticket);
            if (converted.hasFailed()) {
                // Stops at the first ticket that fails and drops the details built so far, so the
                // caller never gets a partial list.
                return new JobResult<>(null, converted.getFailure());
            }
            details.add(converted.getSuccess());
        }
        // An empty wallet gives an empty list, not a failure.
        return new JobResult<>(details, null);
    }
}
