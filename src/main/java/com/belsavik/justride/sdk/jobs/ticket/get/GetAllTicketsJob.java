/*
 * Reads the ordered ticket id list from the local metadata repository and passes it to
 * GetTicketsJob, which loads the tickets.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;

import java.util.List;

/**
 * Every ticket stored on the device, in the order of the stored id list.
 */
public class GetAllTicketsJob {

    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final GetTicketsJob getTicketsJob;
    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;

    public GetAllTicketsJob(final ExceptionToErrorConverter exceptionToErrorConverter,
                            final GetTicketsJob getTicketsJob,
                            final LocalTicketsMetadataRepository localTicketsMetadataRepository) {
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.getTicketsJob = getTicketsJob;
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
    }

    public JobResult<List<Ticket>> execute() {
        final List<String> ticketIds;
        try {
            // Repository errors arrive as exceptions and are turned into a failed result here
            // instead of escaping the job.
            ticketIds = localTicketsMetadataRepository.getTicketIds();
        } catch (ConvertedErrorException e) {
            // ConvertedErrorException already carries its error, so that error is returned without
            // going through the converter.
            return new JobResult<>(null, e.getError());
        } catch (RuntimeException e) {
            // Any other runtime exception goes through the converter to become an error.
            return new JobResult<>(null, exceptionToErrorConverter.convertExceptionToError(e));
        }
        // Only reached once the id list has been read; the loader's result, success or failure, is
        // returned as it is.
        return getTicketsJob.getTickets(ticketIds, true);
    }
}
