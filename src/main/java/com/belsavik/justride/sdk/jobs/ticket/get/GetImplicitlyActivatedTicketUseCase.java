/*
 * Fetches a ticket and, when it is LIVE, flagged for implicit activation and has a positive
 * activation count, activates it and fetches it again so the caller sees the post-activation
 * state. Factory binds the shared GetTicketJob and creates an ActivateTicketJob for the same
 * ticket id. With no activation the ticket is fetched once; after a successful activation it is
 * fetched twice.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.ticket_activation.activate.ActivateTicketJob;

public class GetImplicitlyActivatedTicketUseCase implements UseCase<Ticket> {

    public static class Factory {
        private GetTicketJob getTicketJob;
        private ActivateTicketJob.Factory activateTicketJobFactory;

        public Factory(
            final GetTicketJob getTicketJob,
            final ActivateTicketJob.Factory activateTicketJobFactory
        ) {
            this.getTicketJob = getTicketJob;
            this.activateTicketJobFactory = activateTicketJobFactory;
        }

        public GetImplicitlyActivatedTicketUseCase create(final String ticketId) {
            return new GetImplicitlyActivatedTicketUseCase(
                getTicketJob,
                activateTicketJobFactory.create(ticketId),
                ticketId
            );
        }
    }

    private GetTicketJob getTicketJob;
    private ActivateTicketJob activateTicketJob;
    private String ticketId;

    /**
     * Package-private so instances come from Factory, which guarantees the activate job and
     * ticketId refer to the same ticket.
     */
    GetImplicitlyActivatedTicketUseCase(
        final GetTicketJob getTicketJob,
        final ActivateTicketJob activateTicketJob,
        final String ticketId
    ) {
        this.getTicketJob = getTicketJob;
        this.activateTicketJob = activateTicketJob;
        this.ticketId = ticketId;
    }

    private boolean eligibleForImplicitActivation(final ActivationDetails activationDetails) {
        // Both conditions must hold: with the flag set but a count of 0, no activation is
        // attempted.
        return activationDetails.isImplicitActivation() && activationDetails.getActivations() > 0;
    }

    private boolean shouldImplicitlyActivateTicket(final Ticket ticket) {
        // Only LIVE tickets qualify; tickets in any other state are returned exactly as fetched.
        return (
            ticket.getState() == TicketState.LIVE && eligibleForImplicitActivation(ticket.getActivationDetails())
        );
    }

    @Override
    public JobResult<Ticket> execute() {
        JobResult<Ticket> getTicketJobResult = getTicketJob.execute(ticketId);
        if (getTicketJobResult.hasFailed()) {
            return getTicketJobResult;
        }
        if (!shouldImplicitlyActivateTicket(getTicketJobResult.getSuccess())) {
            return getTicketJobResult;
        }
        JobResult<Void> activateTicketJobResult = activateTicketJob.execute();
        if (activateTicketJobResult.hasFailed()) {
            // An activation failure is not reported; the caller gets the ticket as first fetched,
            // still LIVE.
            return getTicketJobResult;
        }
        // A second fetch is needed because the first result predates the activation.
        return getTicketJob.execute(ticketId);
    }

}
