/*
 * After the universal-ticket entitlement check, the ticket is read once. If the read fails or the
 * state reports active, that result is returned as it is. Otherwise the bound ActivateTicketJob
 * runs, which reads the ticket again and applies its own LIVE and activation-limit checks, and the
 * ticket is then read a third time for the reply.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;

/**
 * Confirms an activation the user previewed: activates the ticket unless it was activated since
 * the preview (then nothing more is done) and gives the ticket back.
 */
public class ConfirmTicketActivationUseCase implements UseCase<Ticket> {

    private final ApiEntitlements apiEntitlements;
    private final ActivateTicketJob activateTicketJob;
    private final GetTicketJob getTicketJob;
    private final String ticketId;

    ConfirmTicketActivationUseCase(final ApiEntitlements apiEntitlements, final ActivateTicketJob activateTicketJob,
                                   final GetTicketJob getTicketJob, final String ticketId) {
        this.apiEntitlements = apiEntitlements;
        this.activateTicketJob = activateTicketJob;
        this.getTicketJob = getTicketJob;
        this.ticketId = ticketId;
    }

    @Override
    public JobResult<Ticket> execute() {
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        final JobResult<Ticket> ticket = getTicketJob.execute(ticketId);
        // With this guard, confirming a ticket that is already active returns it without a second
        // activation; TicketState.isActive decides which states count.
        if (ticket.hasFailed() || ticket.getSuccess().getState().isActive()) {
            return ticket;
        }
        // ActivateTicketJob reads the ticket again, so a state change since the read above is
        // still caught by its own checks.
        final JobResult<Void> activated = activateTicketJob.execute();
        if (activated.hasFailed()) {
            // Rewrapped only to change the result type from Void to Ticket.
            return new JobResult<>(null, activated.getFailure());
        }
        return getTicketJob.execute(ticketId);
    }

    public static class Factory {
        private final ApiEntitlements apiEntitlements;
        private final ActivateTicketJob.Factory activateTicketJobFactory;
        private final GetTicketJob getTicketJob;

        public Factory(final ApiEntitlements apiEntitlements, final ActivateTicketJob.Factory activateTicketJobFactory,
                       final GetTicketJob getTicketJob) {
            this.apiEntitlements = apiEntitlements;
            this.activateTicketJobFactory = activateTicketJobFactory;
            this.getTicketJob = getTicketJob;
        }

        public ConfirmTicketActivationUseCase create(final String ticketId) {
            // The activation job is bound here to the same ticket id that the use case reads, so
            // both act on one ticket.
            return new ConfirmTicketActivationUseCase(apiEntitlements, activateTicketJobFactory.create(ticketId), getTicketJob, ticketId);
        }
    }
}
