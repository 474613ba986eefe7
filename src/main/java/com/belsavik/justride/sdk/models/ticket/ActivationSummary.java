package com.belsavik.justride.sdk.models.ticket;

import java.util.Date;

/**
 * How a ticket has been activated: the current activation's start and end, how many activations
 * are used and allowed, and whether opening the ticket activates it.
 */
public class ActivationSummary {

    private final Date activationStart;
    private final Date activationEnd;
    private final Integer activationsUsed;
    private final Integer maxActivations;
    private final boolean eligibleForImplicitActivation;

    public ActivationSummary(final Date activationStart, final Date activationEnd, final Integer activationsUsed,
                             final Integer maxActivations, final boolean eligibleForImplicitActivation) {
        this.activationStart = activationStart;
        this.activationEnd = activationEnd;
        this.activationsUsed = activationsUsed;
        this.maxActivations = maxActivations;
        this.eligibleForImplicitActivation = eligibleForImplicitActivation;
    }

    public Date getActivationStart() {
        return activationStart;
    }

    public Date getActivationEnd() {
        return activationEnd;
    }

    public Integer getActivationsUsed() {
        return activationsUsed;
    }

    public Integer getMaxActivations() {
        return maxActivations;
    }

    public boolean isEligibleForImplicitActivation() {
        return eligibleForImplicitActivation;
    }
}
