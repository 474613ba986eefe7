/*
 * Loads the wallet, filters its tickets down to the usable ones in display order, and turns that
 * list into summaries through GetTicketSummaryListJob. The constructor is package-private, and the
 * nested Factory wires the ordering. Tickets are ranked by state through
 * AvailableTicketsPrimaryStrategyFactory, and ties go to the latest activation start.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterAvailableTicketsFunction;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.AvailableTicketsPrimaryStrategyFactory;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.List;

/**
 * Summaries of the wallet's tickets that can still be used, active ones first.
 */
public class GetAvailableTicketsUseCase implements UseCase<List<TicketSummary>> {

    private final GetWalletJob getWalletJob;
    private final FilterAvailableTicketsFunction filterAvailableTicketsFunction;
    /**
     * Receives the tickets only after they have been filtered and sorted.
     */
    private final GetTicketSummaryListJob getTicketSummaryListJob;

    GetAvailableTicketsUseCase(final GetWalletJob getWalletJob, final FilterAvailableTicketsFunction filterAvailableTicketsFunction,
                               final GetTicketSummaryListJob getTicketSummaryListJob) {
        this.getWalletJob = getWalletJob;
        this.filterAvailableTicketsFunction = filterAvailableTicketsFunction;
        this.getTicketSummaryListJob = getTicketSummaryListJob;
    }

    @Override
    public JobResult<List<TicketSummary>> execute() {
        final JobResult<Wallet> wallet = getWalletJob.execute();
        if (wallet.hasFailed()) {
            // A wallet failure is returned, and no summaries are built.
            return new JobResult<>(null, wallet.getFailure());
        }
        // Filtering comes before summarising, so summaries are built only for available tickets;
        // for example, an active, a LIVE and an EXPIRED ticket give two summaries, the active one
        // first.
        return getTicketSummaryListJob.execute(filterAvailableTicketsFunction.apply(wallet.getSuccess().getTickets()));
    }

    /**
     * Each call to create builds a new filter function with its own comparator.
     */
    public static class Factory {
        private final GetWalletJob getWalletJob;
        private final FilterAvailableTicketsFunction.Factory filterAvailableTicketsFunctionFactory;
        private final GetTicketSummaryListJob getTicketSummaryListJob;
        private final AvailableTicketsPrimaryStrategyFactory primaryStrategyFactory;

        public Factory(final GetWalletJob getWalletJob, final FilterAvailableTicketsFunction.Factory filterAvailableTicketsFunctionFactory,
                       final GetTicketSummaryListJob getTicketSummaryListJob,
                       final AvailableTicketsPrimaryStrategyFactory primaryStrategyFactory) {
            this.getWalletJob = getWalletJob;
            this.filterAvailableTicketsFunctionFactory = filterAvailableTicketsFunctionFactory;
            this.getTicketSummaryListJob = getTicketSummaryListJob;
            this.primaryStrategyFactory = primaryStrategyFactory;
        }

        public GetAvailableTicketsUseCase create() {
            // The primary rank is 0 for active, 1 for LIVE, 2 for BEFORE_VP and 3 for anything
            // else, which among available tickets means LIVE_UNUSABLE; equal ranks fall back to
            // the latest activation start.
            return new GetAvailableTicketsUseCase(getWalletJob,
                    filterAvailableTicketsFunctionFactory.create(primaryStrategyFactory.create()), getTicketSummaryListJob);
        }
    }
}
