/*
 * Appends one activation record to a ticket's stored list. It reads the current list with
 * GetTicketActivationsJob, adds a record for the given start at the end and writes the whole list
 * back through a SaveTicketActivationsJob. Records therefore stay in the order they were saved. A
 * failed read stops the job before anything is written, leaving the stored list as it was.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.save;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one activation to a ticket's kept unsynced activations.
 */
public class SaveTicketActivationJob {

    private final GetTicketActivationsJob getTicketActivationsJob;
    private final SaveTicketActivationsJob.Factory saveTicketActivationsJobFactory;
    private final String ticketId;
    /**
     * Start time stored as the new record's timestamp; DeleteTicketActivationsJob compares against
     * it.
     */
    private final long activationStart;

    private SaveTicketActivationJob(final GetTicketActivationsJob getTicketActivationsJob,
                                    final SaveTicketActivationsJob.Factory saveTicketActivationsJobFactory,
                                    final String ticketId, final long activationStart) {
        this.getTicketActivationsJob = getTicketActivationsJob;
        this.saveTicketActivationsJobFactory = saveTicketActivationsJobFactory;
        this.ticketId = ticketId;
        this.activationStart = activationStart;
    }

    public JobResult<Void> execute() {
        final JobResult<List<TicketActivationRecord>> kept = getTicketActivationsJob.execute(ticketId);
        if (kept.hasFailed()) {
            return new JobResult<>(null, kept.getFailure());
        }
        // Copied into a new list before adding, so the list returned by the get job is not
        // modified.
        final List<TicketActivationRecord> records = new ArrayList<>(kept.getSuccess());
        // There is no check for an existing record with the same start, so saving the same start
        // twice keeps two records.
        records.add(new TicketActivationRecord(activationStart));
        // The save replaces the stored list, so the result is the storage outcome of the full
        // rewrite.
        return saveTicketActivationsJobFactory.create(ticketId, records).execute();
    }

    public static class Factory {
        private final GetTicketActivationsJob getTicketActivationsJob;
        private final SaveTicketActivationsJob.Factory saveTicketActivationsJobFactory;

        public Factory(final GetTicketActivationsJob getTicketActivationsJob,
                       final SaveTicketActivationsJob.Factory saveTicketActivationsJobFactory) {
            this.getTicketActivationsJob = getTicketActivationsJob;
            this.saveTicketActivationsJobFactory = saveTicketActivationsJobFactory;
        }

        public SaveTicketActivationJob create(final String ticketId, final long activationStart) {
            return new SaveTicketActivationJob(getTicketActivationsJob, saveTicketActivationsJobFactory, ticketId, activationStart);
        }
    }
}
