/*
 * Builds summaries for historical tickets by fetching the wallet, filtering its tickets with
 * FilterHistoricalTicketsFunction, then summarising what remains. The steps run in that order and
 * stop at the first failed job, returning a WalletError that carries the underlying failure.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.wallet.WalletError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket.filter.FilterHistoricalTicketsFunction;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;

import java.util.List;

public class GetHistoricalTicketsUseCase implements UseCase<List<TicketSummary>> {

    private final GetWalletJob getWalletJob;
    private final FilterHistoricalTicketsFunction filterHistoricalTicketsFunction;
    private final GetTicketSummaryListJob getTicketSummaryListJob;

    public GetHistoricalTicketsUseCase (
            final GetWalletJob getWalletJob,
            final FilterHistoricalTicketsFunction filterHistoricalTicketsFunction,
            final GetTicketSummaryListJob getTicketSummaryListJob
            ) {
        this.getWalletJob = getWalletJob;
        this.filterHistoricalTicketsFunction = filterHistoricalTicketsFunction;
        this.getTicketSummaryListJob = getTicketSummaryListJob;
    }

    /**
     * Both failure points use code 900 and the same message, so callers can tell the causes apart
     * only through the nested failure.
     */
    private JobResult<List<TicketSummary>> notifyError(final Error failure) {
        final WalletError error =
                new WalletError(
                        900,
                        "Unexpected error",
                        failure);
        return new JobResult<>(null, error);
    }

    @Override
    public JobResult<List<TicketSummary>> execute() {
        final JobResult<Wallet> walletResult = getWalletJob.execute();

        if (walletResult.hasFailed()) {
            return notifyError(walletResult.getFailure());
        }

        final List<Ticket> tickets = walletResult.getSuccess().getTickets();
        // Filtering runs before summarising so only historical tickets get summaries; which
        // tickets count as historical is decided by FilterHistoricalTicketsFunction.
        final List<Ticket> historicalTickets = filterHistoricalTicketsFunction.apply(tickets);

        final JobResult<List<TicketSummary>> ticketSummaryListResult = getTicketSummaryListJob.execute(historicalTickets);
        if (ticketSummaryListResult.hasFailed()) {
            return notifyError(ticketSummaryListResult.getFailure());
        }

        // The list is rewrapped in a new JobResult rather than returning the summary job's result
        // object, with the failure slot set to null.
        return new JobResult<>(ticketSummaryListResult.getSuccess(), null);
    }

}
