/*
 * Builds a preview of activating a stored ticket at a given moment, without saving the activation.
 * execute checks the universal-ticket entitlement and loads the ticket through GetTicketJob. It
 * rejects the ticket unless it is LIVE and the remaining-activations predicate accepts it. It then
 * puts trial activation details on the ticket, runs the usage period calculation on it and puts
 * the original details back. Finally it combines the activation summary, the usage period summary
 * and the number of activations left into a TicketActivationPreview. Factory holds the shared
 * collaborators and makes one use case per ticket id and moment.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.error.ticket.UniversalTicketError;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.ticket.get.ActivationSummaryFactory;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketJob;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.GetUsagePeriodCalculationResultJob;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationPreview;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculationResult;

/**
 * Shows what activating a ticket now would give, without activating it: the usage period is
 * calculated as if the activation started at this moment.
 */
public class RequestTicketActivationPreviewUseCase implements UseCase<TicketActivationPreview> {

    private final Factory factory;
    private final String ticketId;
    /**
     * Moment at which the trial activation starts; it becomes the first argument of the trial
     * ActivationDetails.
     */
    private final long now;

    RequestTicketActivationPreviewUseCase(final Factory factory, final String ticketId, final long now) {
        this.factory = factory;
        this.ticketId = ticketId;
        this.now = now;
    }

    @Override
    public JobResult<TicketActivationPreview> execute() {
        // Checked first, so a brand without the entitlement gets this error without any ticket
        // being read.
        if (!factory.apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, new UniversalTicketError(100, "This API requires the universal-ticket entitlement"));
        }
        final JobResult<Ticket> ticketResult = factory.getTicketJob.execute(ticketId);
        if (ticketResult.hasFailed()) {
            return new JobResult<>(null, ticketResult.getFailure());
        }
        final Ticket ticket = ticketResult.getSuccess();
        // Both conditions must hold: a LIVE ticket with no activations left gets the same error,
        // and the message names the ticket's state.
        if (ticket.getState() != TicketState.LIVE || !factory.hasRemainingActivationsPredicate.test(ticket)) {
            return new JobResult<>(null, new TicketValidationError(106, "Ticket cannot be activated in state " + ticket.getState()));
        }
        final ActivationDetails details = ticket.getActivationDetails();
        // Missing details and a missing count both count as no prior activations; with 2 prior
        // activations the trial count below becomes 3.
        final int used = details == null || details.getActivations() == null ? 0 : details.getActivations();
        final Integer max = details == null ? null : details.getMaxActivations();
        // asActivated is the same object as ticket, not a copy, so the next line changes the
        // loaded ticket itself.
        final Ticket asActivated = ticket;
        // The trial details start at now with no end value and one more activation than used. They
        // keep the same maximum and the same implicit-activation flag, which is false when there
        // were no details.
        asActivated.setActivationDetails(new ActivationDetails(now, null, used + 1, max, details != null && details.isImplicitActivation()));
        final JobResult<UsagePeriodCalculationResult> usage = factory.getUsagePeriodCalculationResultJob.execute(asActivated);
        // Restored before the failure check, so the ticket carries its original details on both
        // paths. The activation summary built below therefore describes the ticket as loaded, not
        // the trial.
        asActivated.setActivationDetails(details);
        if (usage.hasFailed()) {
            return new JobResult<>(null, usage.getFailure());
        }
        // Activations left after this one: with max 5 and used 2 the value is 5 - 2 - 1 = 2; no
        // maximum gives null.
        return new JobResult<>(new TicketActivationPreview(ticketId, factory.activationSummaryFactory.create(ticket),
                factory.usagePeriodSummaryFactory.create(usage.getSuccess()), max == null ? null : max - used - 1), null);
    }

    public static class Factory {
        private final GetTicketJob getTicketJob;
        private final ActivationSummaryFactory activationSummaryFactory;
        private final GetUsagePeriodCalculationResultJob getUsagePeriodCalculationResultJob;
        private final UsagePeriodSummaryFactory usagePeriodSummaryFactory;
        private final ApiEntitlements apiEntitlements;
        private final HasRemainingActivationsPredicate hasRemainingActivationsPredicate;

        public Factory(final GetTicketJob getTicketJob, final ActivationSummaryFactory activationSummaryFactory,
                       final GetUsagePeriodCalculationResultJob getUsagePeriodCalculationResultJob,
                       final UsagePeriodSummaryFactory usagePeriodSummaryFactory, final ApiEntitlements apiEntitlements,
                       final HasRemainingActivationsPredicate hasRemainingActivationsPredicate) {
            this.getTicketJob = getTicketJob;
            this.activationSummaryFactory = activationSummaryFactory;
            this.getUsagePeriodCalculationResultJob = getUsagePeriodCalculationResultJob;
            this.usagePeriodSummaryFactory = usagePeriodSummaryFactory;
            this.apiEntitlements = apiEntitlements;
            this.hasRemainingActivationsPredicate = hasRemainingActivationsPredicate;
        }

        public RequestTicketActivationPreviewUseCase create(final String ticketId, final long now) {
            return new RequestTicketActivationPreviewUseCase(this, ticketId, now);
        }
    }
}
