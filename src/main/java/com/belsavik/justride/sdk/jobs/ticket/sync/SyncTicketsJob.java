package com.belsavik.justride.sdk.jobs.ticket.sync;

import com.belsavik.justride.sdk.api.broker.ticket.sync.TicketSyncClient;
import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.ticket.SyncError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.LocalTicketSyncData;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncData;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncRequest;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncRequestBody;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncResponse;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncResponseBody;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpErrorMapper;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletStatusUseCase;
import com.belsavik.justride.sdk.models.wallet.WalletStatus;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.events.WalletSyncEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A job that is responsible for synchronising ticket data with the server. Synchronising data
 * involves sending locally stored ticket data to the server and processing any new raw ticket and
 * activation data from the server's response. These new ticket details will include information on
 * tickets that should be deleted locally.
 */
public class SyncTicketsJob {

    private final GetTicketSyncDataJob getTicketSyncDataJob;
    private final ProcessTicketSyncJob.Factory processTicketSyncJobFactory;
    private final GetWalletStatusUseCase getWalletStatusUseCase;
    private final TicketSyncClient ticketSyncClient;
    private final PlatformEventsNotifier platformEventsNotifier;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private final ExceptionToErrorConverter exceptionToErrorConverter;

    /**
     * Constructor.
     *
     * @param getTicketSyncDataJob            job responsible for collating locally stored
     *                                        ticket and activation records
     * @param processTicketSyncJobFactory     factory for jobs responsible for processing sync data
     * @param getWalletStatusUseCase          usecase containing logic for getting the current status
     *                                        of the wallet
     * @param ticketSyncClient                the job creator responsible for getting a job that can
     *                                        sync ticket data with the server
     * @param platformEventsNotifier          posts updates relating to platform events
     * @param localTicketsMetadataRepository  repository for accessing local ticket metadata
     * @param exceptionConverter              helper containing logic for converting exceptions to errors
     */
    public SyncTicketsJob(
            final GetTicketSyncDataJob getTicketSyncDataJob,
            final ProcessTicketSyncJob.Factory processTicketSyncJobFactory,
            final GetWalletStatusUseCase getWalletStatusUseCase,
            final TicketSyncClient ticketSyncClient,
            final PlatformEventsNotifier platformEventsNotifier,
            final LocalTicketsMetadataRepository localTicketsMetadataRepository,
            final ExceptionToErrorConverter exceptionConverter) {
        this.getTicketSyncDataJob = getTicketSyncDataJob;
        this.processTicketSyncJobFactory = processTicketSyncJobFactory;
        this.getWalletStatusUseCase = getWalletStatusUseCase;
        this.ticketSyncClient = ticketSyncClient;
        this.platformEventsNotifier = platformEventsNotifier;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
        this.exceptionToErrorConverter = exceptionConverter;
    }

    /**
     * The request carries only the map's values. Ticket objects and their map keys are not sent.
     */
    private TicketSyncRequest getTicketSyncRequest(final LocalTicketSyncData localTicketSyncData) {
        final TicketSyncRequest ticketSyncRequest = new TicketSyncRequest();
        final TicketSyncRequestBody body = new TicketSyncRequestBody();
        final List<TicketSyncData> localSyncData = new ArrayList<>(
                localTicketSyncData.getTicketSyncDataMap().values());
        body.setTicketSyncData(localSyncData);
        ticketSyncRequest.setBody(body);
        return ticketSyncRequest;
    }

    private JobResult<WalletStatus> getWalletStatus() {
        final JobResult<WalletStatus> walletStatusResult = getWalletStatusUseCase.execute();
        if (walletStatusResult.hasFailed()) {
            // Any failure to read the wallet status is reported as the generic sync error. No
            // event is posted in that case.
            return notifyUnexpectedError(walletStatusResult.getFailure());
        }
        final WalletStatus walletStatus = walletStatusResult.getSuccess();
        postWalletSyncNotification(walletStatus);
        return new JobResult<>(walletStatus, null);
    }

    private JobResult<WalletStatus> notifyHttpError(final Error httpError) {
        // Maps HTTP failures under the "ticket.sync" domain instead of wrapping them in the
        // generic code 900 error.
        final BrokerHttpErrorMapper mapper = new BrokerHttpErrorMapper.Builder("ticket.sync").build();
        return new JobResult<>(null, mapper.mapError(httpError));
    }

    /**
     * All non-HTTP failures of the sync end up here as a SyncError with code 900, keeping the
     * original error as the cause.
     */
    private JobResult<WalletStatus> notifyUnexpectedError(final Error unexpectedError) {
        final SyncError syncError = new SyncError(
                900, "Unexpected error", unexpectedError);
        return new JobResult<>(null, syncError);
    }

    private void postWalletSyncNotification(final WalletStatus walletStatus) {
        WalletSyncEvent sdkEvent = new WalletSyncEvent(walletStatus);
        platformEventsNotifier.notify(sdkEvent);
    }

    /**
     * Local results are processed first. The session token and last sync timestamp are only
     * updated if processing succeeds, so a failed processing step leaves them unchanged.
     */
    private JobResult<WalletStatus> processResult(
            final TicketSyncResponse ticketSyncResponse,
            final LocalTicketSyncData localTicketSyncData) {
        final TicketSyncResponseBody responseBody = ticketSyncResponse.getBody();
        final ProcessTicketSyncJob processTicketSyncJob = processTicketSyncJobFactory.create(
                localTicketSyncData,
                responseBody.getTicketList(),
                responseBody.getTicketToDeletedIds());
        final JobResult<Void> result = processTicketSyncJob.execute();
        if (result.hasFailed()) {
            return notifyUnexpectedError(result.getFailure());
        }
        // Update session token and last sync timestamp
        try {
            String sessionToken = ticketSyncResponse.getHeader().getSessionToken();
            localTicketsMetadataRepository.updateLastSynchronisationSessionTokenAndTimestamp(sessionToken);
        } catch (final ConvertedErrorException ex) {
            return notifyUnexpectedError(exceptionToErrorConverter.convertExceptionToError(ex));
        }
        // The wallet status is read after the local changes have been written, so the event posted
        // to the platform reflects the sync.
        return getWalletStatus();
    }

    private JobResult<WalletStatus> syncTicketData(final LocalTicketSyncData localTicketSyncData) {
        final TicketSyncRequest ticketSyncRequest = getTicketSyncRequest(localTicketSyncData);
        final JobResult<TicketSyncResponse> httpJobResult = ticketSyncClient
                .getHttpJob(ticketSyncRequest)
                .execute();
        if (httpJobResult.hasFailed()) {
            // An HTTP failure stops here, before any local data is changed.
            return notifyHttpError(httpJobResult.getFailure());
        }
        return processResult(httpJobResult.getSuccess(), localTicketSyncData);
    }

    /**
     * Entry point of a {@link SyncTicketsJob}. This job is responsible for passing
     * the sync data map collated by a {@link GetTicketSyncDataJob} into a server sync request.
     *
     * @return a wallet status containing tickets that may potentially have been removed via the sync (if
     * the request failed an appropriate error will be returned)
     */
    JobResult<WalletStatus> syncTickets() {
        // Having no local tickets, or a storage version mismatch, still counts as success here. In
        // that case the request goes to the server with an empty ticket list.
        final JobResult<LocalTicketSyncData> syncDataResult = getTicketSyncDataJob.execute();
        if (syncDataResult.hasFailed()) {
            return notifyUnexpectedError(syncDataResult.getFailure());
        }
        return syncTicketData(syncDataResult.getSuccess());
    }
}
