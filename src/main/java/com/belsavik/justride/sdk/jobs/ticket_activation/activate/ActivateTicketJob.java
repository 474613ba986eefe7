/*
 * Runs activation in order. It loads the ticket with GetTicketJob and checks that its state is
 * LIVE and that HasRemainingActivationsPredicate allows another activation. It then saves an
 * activation at the current time through SaveTicketActivationJob, stores the last known location
 * as extra info under that same time, and passes SyncTicketsJobExecutor to PlatformJobExecutor.
 * The job reports success once the activation is saved; the location save and the sync do not
 * change its result.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import android.location.Location;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.internal.models.ticket_activation.TicketActivationExtraInfo;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.jobs.ticket_activation.TicketActivationExtraInfoStorage;
import com.belsavik.justride.sdk.jobs.ticket_activation.save.SaveTicketActivationJob;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;
import com.belsavik.justride.sdk.platform.jobs.PlatformJobExecutor;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

/**
 * Activates a ticket on this device now: records the activation (with the last known location)
 * and starts a wallet sync in the background so the broker learns of it. Only a live ticket with
 * activations left can be activated.
 */
public class ActivateTicketJob implements Job<Void> {

    /**
     * Each job reads its collaborators straight from the factory, so all jobs from one factory
     * share them.
     */
    private final Factory factory;
    private final String ticketId;

    ActivateTicketJob(final Factory factory, final String ticketId) {
        this.factory = factory;
        this.ticketId = ticketId;
    }

    @Override
    public JobResult<Void> execute() {
        final JobResult<Ticket> ticketResult = factory.getTicketJob.execute(ticketId);
        if (ticketResult.hasFailed()) {
            return new JobResult<>(null, ticketResult.getFailure());
        }
        final Ticket ticket = ticketResult.getSuccess();
        // Any other state, or a used-up activation limit, is refused with TicketValidationError
        // 106 before anything is written.
        if (ticket.getState() != TicketState.LIVE || !factory.hasRemainingActivationsPredicate.test(ticket)) {
            return new JobResult<>(null, new TicketValidationError(106, "Ticket cannot be activated in state " + ticket.getState()));
        }
        // This one timestamp is both the saved activation time and part of the extra-info key,
        // which is how TicketActivationExtraInfoStorage later finds the location for this
        // activation.
        final long now = factory.currentTimeProvider.provide();
        final JobResult<Void> saved = factory.saveTicketActivationJobFactory.create(ticketId, now).execute();
        if (saved.hasFailed()) {
            // If saving the activation fails, the job stops here, so no location is stored and no
            // sync is started.
            return saved;
        }
        // Without a known location no extra info is saved. The save's own result is not read, so
        // it does not change this job's outcome.
        final Location location = factory.geolocationService.getLastKnownLocation();
        if (location != null) {
            factory.extraInfoStorage.saveTicketActivationExtraInfo(ticketId, now,
                    new TicketActivationExtraInfo(location.getLatitude() + "," + location.getLongitude()));
        }
        // The sync is passed to the executor as a method reference and its outcome is not read
        // here, so it cannot change this job's result.
        factory.platformJobExecutor.execute(factory.syncTicketsJobExecutor::execute);
        return new JobResult<>(null, null);
    }

    public static class Factory {
        private final GetTicketJob getTicketJob;
        private final SaveTicketActivationJob.Factory saveTicketActivationJobFactory;
        private final CurrentTimeProvider currentTimeProvider;
        private final UsagePeriodProcessorJob usagePeriodProcessorJob;
        private final HasRemainingActivationsPredicate hasRemainingActivationsPredicate;
        private final SyncTicketsJobExecutor syncTicketsJobExecutor;
        private final PlatformJobExecutor platformJobExecutor;
        private final PlatformGeolocationService geolocationService;
        private final TicketActivationExtraInfoStorage extraInfoStorage;

        public Factory(final GetTicketJob getTicketJob,
                       final SaveTicketActivationJob.Factory saveTicketActivationJobFactory,
                       final CurrentTimeProvider currentTimeProvider,
                       final UsagePeriodProcessorJob usagePeriodProcessorJob,
                       final HasRemainingActivationsPredicate hasRemainingActivationsPredicate,
                       final SyncTicketsJobExecutor syncTicketsJobExecutor,
                       final PlatformJobExecutor platformJobExecutor,
                       final PlatformGeolocationService geolocationService,
                       final TicketActivationExtraInfoStorage extraInfoStorage) {
            this.getTicketJob = getTicketJob;
            this.saveTicketActivationJobFactory = saveTicketActivationJobFactory;
            this.currentTimeProvider = currentTimeProvider;
            this.usagePeriodProcessorJob = usagePeriodProcessorJob;
            this.hasRemainingActivationsPredicate = hasRemainingActivationsPredicate;
            this.syncTicketsJobExecutor = syncTicketsJobExecutor;
            this.platformJobExecutor = platformJobExecutor;
            this.geolocationService = geolocationService;
            this.extraInfoStorage = extraInfoStorage;
        }

        /**
         * Each call makes a new job bound to one ticket id; nothing happens until execute is
         * called.
         */
        public ActivateTicketJob create(final String ticketId) {
            return new ActivateTicketJob(this, ticketId);
        }
    }
}
