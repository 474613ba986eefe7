/*
 * Loads all stored tickets through GetAllTicketsJob and wraps those that pass
 * FilterSupportedTicketsFunction in a Wallet.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterSupportedTicketsFunction;

import java.util.List;

/**
 * The wallet: every stored ticket this SDK can show.
 */
public class GetWalletJob {

    private final GetAllTicketsJob getAllTicketsJob;
    private final FilterSupportedTicketsFunction filterSupportedTicketsFunction;

    public GetWalletJob(final GetAllTicketsJob getAllTicketsJob,
                        final FilterSupportedTicketsFunction filterSupportedTicketsFunction) {
        this.getAllTicketsJob = getAllTicketsJob;
        this.filterSupportedTicketsFunction = filterSupportedTicketsFunction;
    }

    /**
     * A failure to load tickets is returned with its original error and no wallet. The filter runs
     * only on a successful list, so the wallet can be empty but is never null on success.
     */
    public JobResult<Wallet> execute() {
        final JobResult<List<Ticket>> tickets = getAllTicketsJob.execute();
        if (tickets.hasFailed()) {
            return new JobResult<>(null, tickets.getFailure());
        }
        return new JobResult<>(new Wallet(filterSupportedTicketsFunction.apply(tickets.getSuccess())), null);
    }
}
