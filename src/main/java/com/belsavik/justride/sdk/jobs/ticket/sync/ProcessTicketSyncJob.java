package com.belsavik.justride.sdk.jobs.ticket.sync;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.ticket.SyncProcessingError;
import com.belsavik.justride.sdk.internal.models.ticket.LocalTicketSyncData;
import com.belsavik.justride.sdk.internal.models.ticket.RawTicket;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncData;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.delete.DeleteTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveCriticalTicketDetailsJob;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveTicketsJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.TicketActivationExtraInfoStorage;
import com.belsavik.justride.sdk.jobs.ticket_activation.delete.DeleteTicketActivationsJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Job} that is responsible for persisting results from a successful server synchronisation.
 * These changes include:
 * <p/>
 * <ul>
 *     <li>
 *         Clearing old activation extra info.
 *     </li>
 *     <li>
 *         Updating locally stored raw ticket details with new details returned from the server.
 *     </li>
 *     <li>
 *         Clearing locally stored raw ticket and activation records that match an ID stored in the
 *         server's deleted ticket/activation list.
 *     </li>
 *     <li>
 *         Saving critical ticket details of tickets whose activations were uploaded.
 *     </li>
 * </ul>
 */
public class ProcessTicketSyncJob implements Job<Void> {

    private final SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob;
    private final DeleteTicketActivationsJob.Factory deleteTicketActivationsJobFactory;
    private final DeleteTicketsJob deleteTicketsJob;
    private final SaveTicketsJob saveTicketsJob;
    private final TicketActivationExtraInfoStorage ticketActivationExtraInfoStorage;
    /**
     * This is the snapshot that was sent to the server. Every "uploaded activation" decision below
     * is based on it, not on the current storage.
     */
    private final LocalTicketSyncData localTicketSyncData;
    private final List<RawTicket> ticketsFromServer;
    /**
     * Built by the Factory from the server's list, so duplicate IDs collapse and contains()
     * lookups are cheap.
     */
    private final Set<String> ticketIdsToDelete;
    private final Integer supportedTicketStorageVersion;

    ProcessTicketSyncJob(
            final SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob,
            final DeleteTicketActivationsJob.Factory deleteTicketActivationsJobFactory,
            final DeleteTicketsJob deleteTicketsJob,
            final SaveTicketsJob saveTicketsJob,
            final Integer supportedTicketStorageVersion,
            final TicketActivationExtraInfoStorage ticketActivationExtraInfoStorage,
            final LocalTicketSyncData localTicketSyncData,
            final List<RawTicket> ticketsFromServer,
            final Set<String> ticketIdsToDelete) {
        this.saveCriticalTicketDetailsJob = saveCriticalTicketDetailsJob;
        this.deleteTicketActivationsJobFactory = deleteTicketActivationsJobFactory;
        this.deleteTicketsJob = deleteTicketsJob;
        this.saveTicketsJob = saveTicketsJob;
        this.ticketActivationExtraInfoStorage = ticketActivationExtraInfoStorage;
        this.localTicketSyncData = localTicketSyncData;
        this.ticketsFromServer = ticketsFromServer;
        this.ticketIdsToDelete = ticketIdsToDelete;
        this.supportedTicketStorageVersion = supportedTicketStorageVersion;
    }

    private void addError(final List<Error> errors, final Error errorToAdd) {
        errors.add(errorToAdd);
    }

    /**
     * One delete per activation start. A failure is recorded and the loop carries on with the
     * remaining starts.
     */
    private void clearActivationExtraInfos(
            final String ticketId,
            final List<Long> activationStarts,
            final List<Error> errors) {
        for (final long activationStart : activationStarts) {
            final JobResult<Void> result = ticketActivationExtraInfoStorage
                    .deleteTicketActivationExtraInfo(ticketId, activationStart);
            if (result.hasFailed()) {
                addError(errors, result.getFailure());
            }
        }
    }

    /**
     * Activation records are deleted for every ID the server deleted, even IDs that are not in the
     * local sync data. Extra info, however, is only cleared for server-deleted tickets that had
     * activation starts in the local snapshot.
     */
    private void clearInvalidatedActivationRecords(final List<Error> errors) {
        // Clear activation records of tickets the server has deleted
        for (final String ticketIdToDelete : ticketIdsToDelete) {
            final JobResult<Void> result = deleteTicketActivationsJobFactory
                    .create(ticketIdToDelete)
                    .execute();
            if (result.hasFailed()) {
                addError(errors, result.getFailure());
            }
        }
        // Clear activation extra info of deleted tickets
        final Map<String, List<Long>> ticketsWithCleardActivations = getTicketsToDelete();
        for (final Map.Entry<String, List<Long>> ticketToDelete : ticketsWithCleardActivations.entrySet()) {
            clearActivationExtraInfos(ticketToDelete.getKey(), ticketToDelete.getValue(), errors);
        }
    }

    /**
     * Only tickets kept locally that had uploaded activations reach this method. If the delete job
     * fails, that ticket's extra info is still cleared.
     */
    private void clearUploadedActivationRecords(
            final Map<Ticket, List<Long>> ticketsToUpdate, final List<Error> errors) {
        for (final Map.Entry<Ticket, List<Long>> ticketToUpdate : ticketsToUpdate.entrySet()) {
            final String ticketId = ticketToUpdate.getKey().getId();
            final List<Long> activationStarts = ticketToUpdate.getValue();
            // Never empty here, because getTicketsToUpdate skips tickets with no activation
            // starts; an empty list would make Collections.max throw. Only the largest start goes
            // to the delete job: starts [100, 250, 180] pass 250.
            final Long highestActivationStart = Collections.max(activationStarts);
            final DeleteTicketActivationsJob deleteTicketActivationsJob =
                    deleteTicketActivationsJobFactory.create(ticketId, highestActivationStart);
            final JobResult<Void> result = deleteTicketActivationsJob.execute();
            if (result.hasFailed()) {
                addError(errors, result.getFailure());
            }
            clearActivationExtraInfos(ticketId, activationStarts, errors);
        }
    }

    private void deleteTickets(final List<Error> errors) {
        final JobResult<Void> result = deleteTicketsJob.execute(ticketIdsToDelete);
        if (result.hasFailed()) {
            addError(errors, result.getFailure());
        }
    }

    /**
     * Selects local tickets that both had uploaded activation starts and were deleted by the
     * server, mapped by ID to those starts.
     */
    private Map<String, List<Long>> getTicketsToDelete() {
        final Map<Ticket, TicketSyncData> ticketSyncDataMap = localTicketSyncData.getTicketSyncDataMap();
        final Map<String, List<Long>> ticketsToDelete = new HashMap<>();
        for (final Map.Entry<Ticket, TicketSyncData> ticketSyncData : ticketSyncDataMap.entrySet()) {
            final String localTicketId = ticketSyncData.getKey().getId();
            final List<Long> clearedActivationStarts = ticketSyncData.getValue().getActivationStarts();
            if (clearedActivationStarts.isEmpty()) {
                // No activations to clear
                continue;
            }
            if (!ticketIdsToDelete.contains(localTicketId)) {
                // The ticket is kept in local storage
                continue;
            }
            ticketsToDelete.put(localTicketId, clearedActivationStarts);
        }
        return ticketsToDelete;
    }

    /**
     * The LinkedHashMap keeps the server's ticket order. A duplicate ticket ID from the server
     * replaces the earlier value but keeps the first position. IDs the server deleted are dropped,
     * so they are not written back before deleteTickets runs.
     */
    private List<RawTicket> getTicketsToSave() {
        final Map<String, RawTicket> rawTickets = new LinkedHashMap<>();
        for (final RawTicket ticketFromServer : ticketsFromServer) {
            rawTickets.put(ticketFromServer.getTicketId(), ticketFromServer);
        }
        for (final String ticketIdToDelete : ticketIdsToDelete) {
            rawTickets.remove(ticketIdToDelete);
        }
        return new ArrayList<>(rawTickets.values());
    }

    /**
     * The complement of getTicketsToDelete: local tickets with uploaded activation starts that the
     * server did not delete.
     */
    private Map<Ticket, List<Long>> getTicketsToUpdate() {
        final Map<Ticket, TicketSyncData> ticketSyncDataMap = localTicketSyncData.getTicketSyncDataMap();
        final Map<Ticket, List<Long>> ticketsToUpdate = new HashMap<>();
        for (final Map.Entry<Ticket, TicketSyncData> ticketSyncData : ticketSyncDataMap.entrySet()) {
            final Ticket ticket = ticketSyncData.getKey();
            final List<Long> activationStarts = ticketSyncData.getValue().getActivationStarts();
            if (activationStarts.isEmpty() || ticketIdsToDelete.contains(ticket.getId())) {
                // No point saving ticket unless there were activations that are being cleared
                continue;
            }
            ticketsToUpdate.put(ticket, activationStarts);
        }
        return ticketsToUpdate;
    }

    /**
     * Uses the ticket's locally held activation details from the snapshot, not anything returned
     * by the server.
     */
    private void saveCriticalTicketDetails(
            final Map<Ticket, List<Long>> ticketsToUpdate, final List<Error> errors) {
        for (final Ticket ticketToUpdate : ticketsToUpdate.keySet()) {
            final JobResult<Void> result = saveCriticalTicketDetailsJob.execute(
                    ticketToUpdate.getId(), ticketToUpdate.getActivationDetails());
            if (result.hasFailed()) {
                addError(errors, result.getFailure());
            }
        }
    }

    /**
     * Tickets are saved with the SDK's supported storage version, the value GetTicketSyncDataJob
     * compares the stored version against.
     */
    private void saveTickets(final List<Error> errors) {
        final List<RawTicket> tickets = getTicketsToSave();
        final JobResult<Void> result = saveTicketsJob
                .execute(tickets, supportedTicketStorageVersion, true);
        if (result.hasFailed()) {
            addError(errors, result.getFailure());
        }
    }

    /**
     * {@link Job} execute method for the {@link ProcessTicketSyncJob}. This job is responsible for
     * processing data from a ticket synchronisation attempt with the server.
     *
     * @return an empty result, or an error wrapping the first failure encountered
     */
    @Override
    public JobResult<Void> execute() {
        // Every step runs even after an earlier one fails. Errors are only collected, so one
        // failure does not leave the later cleanup undone.
        final List<Error> errors = new ArrayList<>();
        final Map<Ticket, List<Long>> ticketsToUpdate = getTicketsToUpdate();
        // Critical details are saved before the uploaded activation records are deleted. If saving
        // fails, the deletion still goes ahead.
        saveCriticalTicketDetails(ticketsToUpdate, errors);
        clearUploadedActivationRecords(ticketsToUpdate, errors);
        clearInvalidatedActivationRecords(errors);
        // Saving before deleting cannot bring deleted tickets back, because getTicketsToSave has
        // already removed the server-deleted IDs.
        saveTickets(errors);
        deleteTickets(errors);
        if (errors.isEmpty()) {
            return new JobResult<Void>(null, null);
        }
        // Only the first collected error becomes the cause. Any later errors are dropped from the
        // result.
        final SyncProcessingError processingError = new SyncProcessingError(
                SyncProcessingError.CODE_UNABLE_TO_PROCESS_RESULT,
                "Unable to process sync result",
                errors.get(0));
        return new JobResult<Void>(null, processingError);
    }

    /**
     * A factory for building {@link ProcessTicketSyncJob}s.
     */
    public static class Factory {

        private final SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob;
        private final DeleteTicketActivationsJob.Factory deleteTicketActivationsJobFactory;
        private final DeleteTicketsJob deleteTicketsJob;
        private final SaveTicketsJob saveTicketsJob;
        private final Integer supportedTicketStorageVersion;
        private final TicketActivationExtraInfoStorage ticketActivationExtraInfoStorage;

        /**
         * @param saveCriticalTicketDetailsJob      {@link Job} responsible for persisting critical raw ticket
         *                                          details to disk
         * @param deleteTicketActivationsJobFactory factory for creating {@link DeleteTicketActivationsJob}s
         * @param deleteTicketsJob                  job responsible for deleting locally stored tickets
         * @param saveTicketsJob                    {@link Job} responsible for persisting the given raw
         *                                          ticket details to disk
         * @param supportedTicketStorageVersion     the ticket storage version supported by the SDK
         * @param ticketActivationExtraInfoStorage  storage for extra info (e.g. geolocation data) associated
         *                                          with ticket activation records
         */
        public Factory(
                final SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob,
                final DeleteTicketActivationsJob.Factory deleteTicketActivationsJobFactory,
                final DeleteTicketsJob deleteTicketsJob,
                final SaveTicketsJob saveTicketsJob,
                final Integer supportedTicketStorageVersion,
                final TicketActivationExtraInfoStorage ticketActivationExtraInfoStorage) {
            this.saveCriticalTicketDetailsJob = saveCriticalTicketDetailsJob;
            this.deleteTicketActivationsJobFactory = deleteTicketActivationsJobFactory;
            this.deleteTicketsJob = deleteTicketsJob;
            this.saveTicketsJob = saveTicketsJob;
            this.supportedTicketStorageVersion = supportedTicketStorageVersion;
            this.ticketActivationExtraInfoStorage = ticketActivationExtraInfoStorage;
        }

        /**
         * Create a new {@link ProcessTicketSyncJob}.
         *
         * @param localTicketSyncData the ticket and activation sync data present locally
         * @param ticketsFromServer   the raw tickets returned by the server
         * @param ticketsToDelete     the IDs of any tickets from the server that should be deleted
         * @return the job
         */
        public ProcessTicketSyncJob create(
                final LocalTicketSyncData localTicketSyncData,
                final List<RawTicket> ticketsFromServer,
                final List<String> ticketsToDelete) {
            // Converted to a HashSet, so duplicate IDs are removed. The job gets its own set
            // instead of the caller's list.
            return new ProcessTicketSyncJob(saveCriticalTicketDetailsJob, deleteTicketActivationsJobFactory,
                    deleteTicketsJob, saveTicketsJob, supportedTicketStorageVersion, ticketActivationExtraInfoStorage,
                    localTicketSyncData, ticketsFromServer, new HashSet<>(ticketsToDelete));
        }
    }
}
