/*
 * Removes a ticket's kept activation records from credential storage, either all at once or those
 * that start at or before a given moment. A job made by the one-argument create writes null under
 * the ticket's key, which GetTicketActivationsJob later reads as an empty list. A job with a start
 * reads the list through GetTicketActivationsJob, filters it and writes the rest back through
 * SaveTicketActivationsJob. Both paths therefore use the same storage key and JSON format as the
 * get and save jobs.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.delete;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.save.SaveTicketActivationsJob;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Forgets a ticket's unsynced activations: all of them, or those up to a start the server has
 * now recorded.
 */
public class DeleteTicketActivationsJob {

    private final Factory factory;
    private final String ticketId;
    /**
     * Null means delete all; only the two-argument create sets a value.
     */
    private final Long upToActivationStart;

    private DeleteTicketActivationsJob(final Factory factory, final String ticketId, final Long upToActivationStart) {
        this.factory = factory;
        this.ticketId = ticketId;
        this.upToActivationStart = upToActivationStart;
    }

    public JobResult<Void> execute() {
        if (upToActivationStart == null) {
            // Stores a null value for the key rather than an empty list; the result carries only
            // the storage failure, if any.
            return new JobResult<>(null, factory.credentialStorage.saveValueForKey(GetTicketActivationsJob.keyFor(ticketId), null).getFailure());
        }
        final JobResult<List<TicketActivationRecord>> kept = factory.getTicketActivationsJob.execute(ticketId);
        if (kept.hasFailed()) {
            return new JobResult<>(null, kept.getFailure());
        }
        final List<TicketActivationRecord> remaining = new ArrayList<>();
        for (final TicketActivationRecord record : kept.getSuccess()) {
            // Only strictly later starts survive: with records at 100, 200 and 300 and a start of
            // 200, only 300 is kept.
            if (record.getTimestamp() > upToActivationStart) {
                remaining.add(record);
            }
        }
        // Rewrites the whole list, even when nothing was removed.
        return factory.saveTicketActivationsJobFactory.create(ticketId, remaining).execute();
    }

    public static class Factory {
        private final GetTicketActivationsJob getTicketActivationsJob;
        private final SaveTicketActivationsJob.Factory saveTicketActivationsJobFactory;
        private final PlatformCredentialStorage credentialStorage;

        public Factory(final GetTicketActivationsJob getTicketActivationsJob,
                       final SaveTicketActivationsJob.Factory saveTicketActivationsJobFactory,
                       final PlatformCredentialStorage credentialStorage) {
            this.getTicketActivationsJob = getTicketActivationsJob;
            this.saveTicketActivationsJobFactory = saveTicketActivationsJobFactory;
            this.credentialStorage = credentialStorage;
        }

        public DeleteTicketActivationsJob create(final String ticketId) {
            return new DeleteTicketActivationsJob(this, ticketId, null);
        }

        public DeleteTicketActivationsJob create(final String ticketId, final long upToActivationStart) {
            return new DeleteTicketActivationsJob(this, ticketId, upToActivationStart);
        }
    }
}
