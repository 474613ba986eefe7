/*
 * Gates activation behind the universal-ticket entitlement and runs the ActivateTicketJob that the
 * factory bound to the same ticket id. On success it reloads the ticket with GetTicketJob so the
 * caller gets it with the saved activation. The factory makes a new activation job for each use
 * case but shares GetTicketJob and ApiEntitlements.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;

/**
 * Activates a ticket and gives it back as it is after the activation.
 */
public class ActivateTicketUseCase implements UseCase<Ticket> {

    private final ActivateTicketJob activateTicketJob;
    private final GetTicketJob getTicketJob;
    private final ApiEntitlements apiEntitlements;
    private final String ticketId;

    ActivateTicketUseCase(final ActivateTicketJob activateTicketJob, final GetTicketJob getTicketJob,
                          final ApiEntitlements apiEntitlements, final String ticketId) {
        this.activateTicketJob = activateTicketJob;
        this.getTicketJob = getTicketJob;
        this.apiEntitlements = apiEntitlements;
        this.ticketId = ticketId;
    }

    @Override
    public JobResult<Ticket> execute() {
        // The entitlement is checked first, so without it nothing is read or written and
        // UniversalTicketError 100 is returned.
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        final JobResult<Void> activated = activateTicketJob.execute();
        if (activated.hasFailed()) {
            // The failure is rewrapped because the activation result is a JobResult<Void>, not a
            // JobResult<Ticket>.
            return new JobResult<>(null, activated.getFailure());
        }
        // This is a separate read, so it can fail after a successful activation, and the
        // activation then stays saved.
        return getTicketJob.execute(ticketId);
    }

    public static class Factory {
        private final ActivateTicketJob.Factory activateTicketJobFactory;
        private final GetTicketJob getTicketJob;
        private final ApiEntitlements apiEntitlements;

        public Factory(final ActivateTicketJob.Factory activateTicketJobFactory, final GetTicketJob getTicketJob,
                       final ApiEntitlements apiEntitlements) {
            this.activateTicketJobFactory = activateTicketJobFactory;
            this.getTicketJob = getTicketJob;
            this.apiEntitlements = apiEntitlements;
        }

        public ActivateTicketUseCase create(final String ticketId) {
            return new ActivateTicketUseCase(activateTicketJobFactory.create(ticketId), getTicketJob, apiEntitlements, ticketId);
        }
    }
}
