/*
 * Runs two phases over a list of server tickets. First, for each ticket in order, WriteTicketJob
 * stores its body, and SaveCriticalTicketDetailsJob backs up its activation details when it has
 * them. Then the ticket ids are merged into the ids already held by LocalTicketsMetadataRepository
 * and written back, optionally with a new storage version. A failure in the first phase returns at
 * once, so earlier tickets stay written while the metadata is left unchanged.
 */
package com.belsavik.justride.sdk.jobs.ticket.save;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.RawTicket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores tickets the server sent, backs up their activation state, and adds their ids to the
 * tickets metadata. It stops at the first failure.
 */
public class SaveTicketsJob {

    private final WriteTicketJob writeTicketJob;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private final SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob;

    public SaveTicketsJob(final WriteTicketJob writeTicketJob,
                          final ExceptionToErrorConverter exceptionToErrorConverter,
                          final LocalTicketsMetadataRepository localTicketsMetadataRepository,
                          final SaveCriticalTicketDetailsJob saveCriticalTicketDetailsJob) {
        this.writeTicketJob = writeTicketJob;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
        this.saveCriticalTicketDetailsJob = saveCriticalTicketDetailsJob;
    }

    /**
     * Keeps the stored storage version.
     */
    public JobResult<Void> execute(final List<RawTicket> rawTickets) {
        // Passes a null version with false, so the id-only update below is taken and the metadata
        // keeps whatever version it had.
        return execute(rawTickets, null, false);
    }

    /**
     * @param ticketStorageVersion the version the tickets were written with
     * @param updateStorageVersion whether the metadata takes that version (a full sync does)
     */
    public JobResult<Void> execute(final List<RawTicket> rawTickets,
                                   final Integer ticketStorageVersion,
                                   final boolean updateStorageVersion) {
        // An empty list skips this loop and still rewrites the metadata with the existing ids.
        for (final RawTicket rawTicket : rawTickets) {
            final JobResult<Void> writeResult = writeTicketJob.execute(rawTicket);
            if (writeResult.hasFailed()) {
                return writeResult;
            }
            if (rawTicket.getActivationDetails() != null) {
                final JobResult<Void> backupResult =
                        saveCriticalTicketDetailsJob.execute(rawTicket.getTicketId(), rawTicket.getActivationDetails());
                if (backupResult.hasFailed()) {
                    return backupResult;
                }
            }
        }
        try {
            // LinkedHashSet keeps the existing ids first, in their stored order, and drops
            // duplicates; e.g. stored [a, b] plus tickets [b, c] gives [a, b, c].
            final Set<String> ids = new LinkedHashSet<>(localTicketsMetadataRepository.getTicketIds());
            for (final RawTicket rawTicket : rawTickets) {
                ids.add(rawTicket.getTicketId());
            }
            // Both conditions are needed: a true flag with a null version falls back to the
            // id-only update.
            if (updateStorageVersion && ticketStorageVersion != null) {
                localTicketsMetadataRepository.updateTicketIds(new java.util.ArrayList<>(ids), ticketStorageVersion);
            } else {
                localTicketsMetadataRepository.updateTicketIds(new java.util.ArrayList<>(ids));
            }
        } catch (ConvertedErrorException e) {
            // Only ConvertedErrorException from the repository read or write is caught; it becomes
            // the job's failure through the shared converter.
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
        return new JobResult<>(null, null);
    }
}
