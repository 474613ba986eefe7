/*
 * Derives a ticket's state at an instant in milliseconds from its stored state, validity window,
 * activation details and, when present, the usage period from UsagePeriodProcessorJob. apply uses
 * the current time, while getStateAt takes the instant, so other moments can be evaluated. The
 * checks run in a fixed priority order and the first one that matches decides.
 */
package com.belsavik.justride.sdk.jobs.ticket.state;

import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.internal.models.ticket.ValidityPeriod;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.usage_period.UsagePeriodProcessorJob;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

/**
 * The state of a ticket now, from its validity period, its activations and its usage period.
 * Cancelled and refunded tickets keep the broker's state.
 */
public class GetTicketStateFunction {

    private final CurrentTimeProvider currentTimeProvider;
    private final UsagePeriodProcessorJob usagePeriodProcessorJob;

    public GetTicketStateFunction(final CurrentTimeProvider currentTimeProvider,
                                  final UsagePeriodProcessorJob usagePeriodProcessorJob) {
        this.currentTimeProvider = currentTimeProvider;
        this.usagePeriodProcessorJob = usagePeriodProcessorJob;
    }

    public TicketState apply(final Ticket ticket) {
        return getStateAt(ticket, currentTimeProvider.provide());
    }

    public TicketState getStateAt(final Ticket ticket, final long now) {
        final TicketState stored = ticket.getState();
        // These two stored states override every time-based rule below.
        if (stored == TicketState.CANCELLED || stored == TicketState.REFUNDED) {
            return stored;
        }
        final ValidityPeriod validity = ticket.getValidityPeriod();
        final ActivationDetails activation = ticket.getActivationDetails();
        // A missing details object and a missing count both count as zero activations.
        final int activations = activation == null || activation.getActivations() == null ? 0 : activation.getActivations();
        // Before the validity start the result is BEFORE_VP, even if an activation exists.
        if (validity != null && validity.getValidFromTimestamp() != null && now < validity.getValidFromTimestamp()) {
            return TicketState.BEFORE_VP;
        }
        boolean active = false;
        if (activation != null && activation.getActivationStartTimestamp() != null && now >= activation.getActivationStartTimestamp()) {
            final JobResult<UsagePeriodInfo> usage = usagePeriodProcessorJob.execute(ticket);
            // A computed usage period decides if there is one: the ticket needs a positive
            // effective duration and now before the expiry. Otherwise the stored activation end is
            // used, and a missing end means not active.
            if (!usage.hasFailed() && usage.getSuccess().hasUsagePeriod()) {
                active = usage.getSuccess().getEffectiveDurationMillis() > 0 && now < usage.getSuccess().getExpiryDate().getTime();
            } else {
                active = activation.getActivationEndTimestamp() != null && now < activation.getActivationEndTimestamp();
            }
        }
        // An active ticket stays ACTIVE past its validity end. Once inactive past the end it is
        // USED if ever activated, else EXPIRED; e.g. validTo 1000, now 1500, one activation and
        // not active gives USED.
        if (validity != null && validity.getValidToTimestamp() != null && now >= validity.getValidToTimestamp() && !active) {
            return activations > 0 ? TicketState.USED : TicketState.EXPIRED;
        }
        if (active) {
            return TicketState.ACTIVE;
        }
        // Within validity and not active, reaching the activation limit gives USED; with no limit
        // the ticket stays LIVE.
        if (activation != null && activation.getMaxActivations() != null && activations >= activation.getMaxActivations()) {
            return TicketState.USED;
        }
        return TicketState.LIVE;
    }
}
