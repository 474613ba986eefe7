/*
 * Deletes a set of tickets one at a time through DeleteTicketJob, then removes their ids from the
 * id list held by the metadata repository. Files come first and metadata second, so the id list is
 * written only after every deletion has succeeded. Repository errors are turned into a failed
 * result by the converter.
 */
package com.belsavik.justride.sdk.jobs.ticket.delete;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;

import java.util.Collection;
import java.util.List;

/**
 * Removes stored tickets and drops their ids from the tickets metadata. It stops at the first
 * failure; the metadata is only updated when every file is gone.
 */
public class DeleteTicketsJob {

    private final DeleteTicketJob deleteTicketJob;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;

    public DeleteTicketsJob(final DeleteTicketJob deleteTicketJob,
                            final ExceptionToErrorConverter exceptionToErrorConverter,
                            final LocalTicketsMetadataRepository localTicketsMetadataRepository) {
        this.deleteTicketJob = deleteTicketJob;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
    }

    public JobResult<Void> execute(final Collection<String> ticketIds) {
        // An empty collection deletes nothing but still reads the id list and writes it back with
        // the same ids.
        for (final String ticketId : ticketIds) {
            final JobResult<Void> result = deleteTicketJob.execute(ticketId);
            if (result.hasFailed()) {
                // Files deleted before the failing one stay deleted, and their ids stay in the
                // metadata.
                return result;
            }
        }
        try {
            final List<String> ids = localTicketsMetadataRepository.getTicketIds();
            // removeAll drops every occurrence of each deleted id, and ids that are not in the
            // list are ignored.
            ids.removeAll(ticketIds);
            localTicketsMetadataRepository.updateTicketIds(ids);
        } catch (ConvertedErrorException e) {
            // Only ConvertedErrorException is caught here; the converter turns it into the
            // returned error.
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
        return new JobResult<>(null, null);
    }
}
