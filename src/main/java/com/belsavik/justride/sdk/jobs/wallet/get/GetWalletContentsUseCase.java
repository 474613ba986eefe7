/*
 * Builds the wallet view by loading the wallet, turning its tickets into summaries, sorting those
 * summaries into four lists by ticket state, and attaching the last synchronisation date. The
 * steps run in a fixed order inside execute, and the first failure stops the run. Each failure is
 * wrapped by notifyError, so the returned JobResult then carries a WalletError and no
 * WalletContents.
 */
package com.belsavik.justride.sdk.jobs.wallet.get;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.wallet.WalletError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.internal.models.wallet.Wallet;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketSummaryListJob;
import com.belsavik.justride.sdk.jobs.ticket.get.GetWalletJob;
import com.belsavik.justride.sdk.models.wallet.TicketSummary;
import com.belsavik.justride.sdk.models.wallet.WalletContents;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Use case that returns the Wallet contents
 */
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class GetWalletContentsUseCase implements UseCase<WalletContents> {
    private final GetWalletJob getWalletJob;
    private final GetTicketSummaryListJob getTicketSummaryListJob;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private final ExceptionToErrorConverter exceptionToErrorConverter;

    public GetWalletContentsUseCase(GetWalletJob getWalletJob,
                                    GetTicketSummaryListJob getTicketSummaryListJob,
                                    LocalTicketsMetadataRepository localTicketsMetadataRepository,
                                    ExceptionToErrorConverter exceptionToErrorConverter) {
        this.getWalletJob = getWalletJob;
        this.getTicketSummaryListJob = getTicketSummaryListJob;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
    }

    /**
     * Wraps the underlying Error as the cause of a WalletError with code 900 and message
     * "Unexpected error". Callers see the same code whether the wallet load, the summary job or
     * the date read failed.
     */
    private JobResult<WalletContents> notifyError(Error e) {
        WalletError error = new WalletError(900,
                "Unexpected error", e);
        return new JobResult<>(null, error);
    }

    @SuppressWarnings("PMD.ConfusingTernary")
    @Override
    public JobResult<WalletContents> execute() {
        // The wallet must load first because its ticket list is the input to the summary job.
        JobResult<Wallet> getWalletResult = getWalletJob.execute();
        if (getWalletResult.hasFailed()) {
            return notifyError(getWalletResult.getFailure());
        }
        List<Ticket> tickets = getWalletResult.getSuccess().getTickets();

        List<TicketSummary> inactive = new ArrayList<>();
        List<TicketSummary> active = new ArrayList<>();
        List<TicketSummary> notYetValid = new ArrayList<>();
        List<TicketSummary> finalState = new ArrayList<>();

        // Summaries for all tickets are built in one call, and if it fails no partial lists are
        // returned.
        JobResult<List<TicketSummary>> getSummaryListResult =
                getTicketSummaryListJob.execute(tickets);
        if (getSummaryListResult.hasFailed()) {
            return notifyError(getSummaryListResult.getFailure());
        }
        for (TicketSummary ticketSummary : getSummaryListResult.getSuccess()) {
            // Each summary lands in at most one list. ACTIVE goes to active, LIVE and
            // LIVE_UNUSABLE go to inactive, BEFORE_VP goes to notYetValid, and USED, CANCELLED,
            // REFUNDED and EXPIRED go to finalState. For example, a LIVE_UNUSABLE ticket appears
            // under inactive, not active.
            switch (TicketState.parse(ticketSummary.getState())) {
                case ACTIVE:
                    active.add(ticketSummary);
                    break;

                case LIVE:
                case LIVE_UNUSABLE:
                    inactive.add(ticketSummary);
                    break;

                case BEFORE_VP:
                    notYetValid.add(ticketSummary);
                    break;

                case USED:
                case CANCELLED:
                case REFUNDED:
                case EXPIRED:
                    finalState.add(ticketSummary);
                    break;

                // Any state not named above is left out of every list, so it never reaches
                // WalletContents.
                default:
                // Do nothing.
            }
        }

        Date lastSynchronisationDate;
        // This read reports failure by throwing rather than through a JobResult, so its
        // ConvertedErrorException is first turned into an Error by the converter and then wrapped
        // like the other failures.
        try {
            lastSynchronisationDate = localTicketsMetadataRepository.getLastSynchronisationDate();
        } catch (ConvertedErrorException e) {
            return notifyError(exceptionToErrorConverter.convertExceptionToError(e));
        }
        WalletContents walletContents = new WalletContents.Builder()
                .setInactive(inactive)
                .setActive(active)
                .setNotYetValid(notYetValid)
                .setFinalState(finalState)
                .setLastSynchronisationDate(lastSynchronisationDate)
                .build();
        // The contents go first with a null error, the reverse of the shape notifyError builds.
        return new JobResult<>(walletContents, null);
    }
}
