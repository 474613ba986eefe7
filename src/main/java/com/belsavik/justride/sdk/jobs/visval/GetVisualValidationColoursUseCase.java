/*
 * Looks up a ticket by id and returns its validation colours generator. The steps run in order:
 * the entitlement check, then GetTicketJob, then GetVisualValidationColoursJob. The first failure
 * ends the call and becomes the result. Factory holds the three collaborators and makes one use
 * case per ticket id and high-contrast choice.
 */
package com.belsavik.justride.sdk.jobs.visval;

import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;

/**
 * The validation colours generator of a stored ticket, for brands entitled to the universal ticket.
 */
public class GetVisualValidationColoursUseCase implements UseCase<VisualValidationColoursGenerator> {

    private final Factory factory;
    private final String ticketId;
    /**
     * Passed through to the job and from there to the palette choice.
     */
    private final boolean highContrast;

    GetVisualValidationColoursUseCase(final Factory factory, final String ticketId, final boolean highContrast) {
        this.factory = factory;
        this.ticketId = ticketId;
        this.highContrast = highContrast;
    }

    @Override
    public JobResult<VisualValidationColoursGenerator> execute() {
        // Checked before the lookup, so a brand without the entitlement never reads the ticket
        // store; the error matches the one in the activation preview.
        if (!factory.apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        final JobResult<Ticket> ticket = factory.getTicketJob.execute(ticketId);
        if (ticket.hasFailed()) {
            return new JobResult<>(null, ticket.getFailure());
        }
        // The job's own result, including its not-active error, is returned unchanged.
        return factory.getVisualValidationColoursJobFactory.create(ticket.getSuccess(), highContrast).execute();
    }

    public static class Factory {
        private final GetTicketJob getTicketJob;
        private final GetVisualValidationColoursJob.Factory getVisualValidationColoursJobFactory;
        private final ApiEntitlements apiEntitlements;

        public Factory(final GetTicketJob getTicketJob, final GetVisualValidationColoursJob.Factory getVisualValidationColoursJobFactory,
                       final ApiEntitlements apiEntitlements) {
            this.getTicketJob = getTicketJob;
            this.getVisualValidationColoursJobFactory = getVisualValidationColoursJobFactory;
            this.apiEntitlements = apiEntitlements;
        }

        public GetVisualValidationColoursUseCase create(final String ticketId, final boolean highContrast) {
            return new GetVisualValidationColoursUseCase(this, ticketId, highContrast);
        }
    }
}
