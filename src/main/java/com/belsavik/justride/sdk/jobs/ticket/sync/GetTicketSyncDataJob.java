package com.belsavik.justride.sdk.jobs.ticket.sync;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.ticket.SyncProcessingError;
import com.belsavik.justride.sdk.error.ticket.TicketAccessError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.LocalTicketSyncData;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketActivationSyncData;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncData;
import com.belsavik.justride.sdk.internal.models.ticket_activation.TicketActivationExtraInfo;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.TicketActivationExtraInfoStorage;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A job responsible for getting info on tickets/activations that should currently live on
 * the server for synchronisation purposes.
 */
public class GetTicketSyncDataJob {

    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final GetTicketActivationsJob getTicketActivationsJob;
    private final GetTicketsJob getTicketsJob;
    private final TicketActivationExtraInfoStorage ticketActivationExtraInfoStorage;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private final Integer supportedTicketStorageVersion;

    /**
     * Constructor.
     *
     * @param exceptionToErrorConverter           helper containing logic for converting exceptions to errors
     * @param getTicketActivationsJob             job responsible for loading ticket activation records for
     *                                            a given ticket ID
     * @param getTicketsJob                       job responsible for loading scanned up tickets
     * @param localTicketsMetadataRepository      repository for fetching ticket related metadata
     * @param ticketActivationExtraInfoStorage    storage for extra info (e.g. geolocation data) associated with ticket
     *                                            activation records
     * @param supportedTicketStorageVersion       the ticket storage version supported by the SDK
     */
    public GetTicketSyncDataJob(
            final ExceptionToErrorConverter exceptionToErrorConverter,
            final GetTicketActivationsJob getTicketActivationsJob,
            final GetTicketsJob getTicketsJob,
            final LocalTicketsMetadataRepository localTicketsMetadataRepository,
            final TicketActivationExtraInfoStorage ticketActivationExtraInfoStorage,
            final Integer supportedTicketStorageVersion) {
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
        this.getTicketActivationsJob = getTicketActivationsJob;
        this.getTicketsJob = getTicketsJob;
        this.ticketActivationExtraInfoStorage = ticketActivationExtraInfoStorage;
        this.supportedTicketStorageVersion = supportedTicketStorageVersion;
    }

    /**
     * Builds one entry per ticket. activationStarts and the activation sync data are filled in the
     * same order as the activation records, so index i in both lists refers to the same
     * activation.
     */
    private TicketSyncData composeSyncData(
            final Ticket ticket,
            final List<TicketActivationRecord> activations) {
        final List<Long> activationStarts = new ArrayList<>(activations.size());
        final List<TicketActivationSyncData> extraSyncData = new ArrayList<>(activations.size());
        for (final TicketActivationRecord activation : activations) {
            final long activationStart = activation.getTimestamp();
            activationStarts.add(activationStart);
            final TicketActivationSyncData.Builder activationSyncDataBuilder =
                    TicketActivationSyncData.builder();
            final JobResult<TicketActivationExtraInfo> extraInfoResult = ticketActivationExtraInfoStorage
                    .getTicketActivationExtraInfo(ticket.getId(), activationStart);
            // If the extra info cannot be read, the activation is still reported, only without
            // geolocation. A missing extra-info record never fails the sync.
            if (!extraInfoResult.hasFailed()) {
                activationSyncDataBuilder.setGeolocation(extraInfoResult.getSuccess().getGeolocationData());
            }
            // The activation start is given to build() as well as being kept in activationStarts,
            // so both lists carry the same timestamp for each activation.
            extraSyncData.add(activationSyncDataBuilder.build(activationStart));
        }
        return new TicketSyncData(
                activationStarts,
                extraSyncData,
                ticket.getId(),
                ticket.getState().getBrokerName(),
                getNumberOfRemainingActivations(ticket.getActivationDetails()));
    }

    /**
     * All or nothing. If loading activations fails for any one ticket, the whole extraction
     * returns an error and no partial map is produced. The map is keyed by the Ticket object, not
     * by its ID.
     */
    private JobResult<LocalTicketSyncData> extractSyncData(List<Ticket> scannedUpTickets) {
        final Map<Ticket, TicketSyncData> ticketSyncDataMap = new HashMap<>();
        for (final Ticket ticket : scannedUpTickets) {
            final JobResult<List<TicketActivationRecord>> result = getTicketActivationsJob.execute(ticket.getId());
            if (result.hasFailed()) {
                return notifyError(result.getFailure());
            }
            final TicketSyncData ticketSyncData = composeSyncData(ticket, result.getSuccess());
            ticketSyncDataMap.put(ticket, ticketSyncData);
        }
        final LocalTicketSyncData localTicketSyncData = new LocalTicketSyncData(ticketSyncDataMap);
        // A null failure marks this as a success result.
        return new JobResult<>(localTicketSyncData, null);
    }

    private boolean failedReadingTicketsMetadata(final Error error) {
        return error.containsError(
                "ticket.access", TicketAccessError.CODE_FAILED_READING_METADATA);
    }

    private JobResult<LocalTicketSyncData> getEmptyLocalTicketSyncDataResult() {
        return new JobResult<>(new LocalTicketSyncData(Collections.<Ticket, TicketSyncData>emptyMap()), null);
    }

    /**
     * Returns -1 when there is no maximum, meaning unlimited. Otherwise the result is clamped at
     * zero. For example, max 5 with 2 used gives 3, and max 5 with 7 used gives 0 rather than -2.
     */
    private Integer getNumberOfRemainingActivations(final ActivationDetails activationDetails) {
        final Integer maxActivations = activationDetails.getMaxActivations();
        if (maxActivations == null) {
            // Unlimited scans
            return -1;
        }
        final Integer actualActivations = activationDetails.getActivations();
        return Math.max(maxActivations - actualActivations, 0);
    }

    /**
     * An empty sync is needed when the local ticket storage version differs from the one
     * supported by the SDK.
     */
    private boolean isEmptySyncNeeded(final int ticketStorageVersion) {
        // The int argument is boxed, and equals compares the two values. Any difference, higher or
        // lower, counts as a mismatch.
        return !supportedTicketStorageVersion.equals(ticketStorageVersion);
    }

    private JobResult<LocalTicketSyncData> notifyError(final Error error) {
        final SyncProcessingError syncProcessingError = new SyncProcessingError(
                SyncProcessingError.CODE_UNABLE_TO_LOAD_SYNC_DATA, "Unable to load sync data", error);
        return new JobResult<>(null, syncProcessingError);
    }

    /**
     * Execute method for a {@link GetTicketSyncDataJob}. This job is responsible for
     * gathering activation records that are stored locally on the client and have yet to be
     * uploaded to the broker.
     *
     * @return the tickets and activations that the SDK has scanned up locally
     */
    public JobResult<LocalTicketSyncData> execute() {
        List<String> ticketIds;
        int ticketStorageVersion;
        // Both reads share one try block, so a failure in either one goes through the same error
        // handling.
        try {
            ticketIds = localTicketsMetadataRepository.getTicketIds();
            ticketStorageVersion = localTicketsMetadataRepository.getTicketStorageVersion();
        }
        catch (final ConvertedErrorException ex) {
            // Only the converted Error is inspected. The exception itself is not rethrown.
            final Error error = exceptionToErrorConverter.convertExceptionToError(ex);
            if (failedReadingTicketsMetadata(error)) {
                // User has never scanned up tickets locally. We can simply return empty data
                return getEmptyLocalTicketSyncDataResult();
            }
            return notifyError(error);
        }
        // On a storage version mismatch, the stored tickets are not loaded or sent. The caller
        // gets the same empty result as a user with no local tickets.
        if (isEmptySyncNeeded(ticketStorageVersion)) {
            return getEmptyLocalTicketSyncDataResult();
        }
        final JobResult<List<Ticket>> result = getTicketsJob.getTickets(ticketIds, true);
        if (result.hasFailed()) {
            return notifyError(result.getFailure());
        }
        // Any failure here comes back wrapped as CODE_UNABLE_TO_LOAD_SYNC_DATA, with the
        // underlying error as its cause.
        return extractSyncData(result.getSuccess());
    }
}
