/*
 * Holds a ticket's activation fields, fixed in the constructor with no setters; a change of state
 * needs a new instance, which is why Ticket.setActivationDetails takes a whole object.
 */
package com.belsavik.justride.sdk.internal.models.ticket;


/**
 * How a ticket is activated: its current activation window (epoch milliseconds), how many activations it used and allows, and whether showing it activates it.
 */
public class ActivationDetails {

    /**
     * Boxed types, so absent values can be null; callers must check them before unboxing or a
     * NullPointerException follows.
     */
    private final Long activationStartTimestamp;
    private final Long activationEndTimestamp;
    private final Integer activations;
    private final Integer maxActivations;
    /**
     * A primitive, unlike the other fields, so it always has a value and can never be null.
     */
    private final boolean implicitActivation;

    public ActivationDetails(
            final Long activationStartTimestamp,
            final Long activationEndTimestamp,
            final Integer activations,
            final Integer maxActivations,
            final boolean implicitActivation) {
        this.activationStartTimestamp = activationStartTimestamp;
        this.activationEndTimestamp = activationEndTimestamp;
        this.activations = activations;
        this.maxActivations = maxActivations;
        this.implicitActivation = implicitActivation;
    }

    public Long getActivationStartTimestamp() {
        return activationStartTimestamp;
    }

    public Long getActivationEndTimestamp() {
        return activationEndTimestamp;
    }

    public Integer getActivations() {
        return activations;
    }

    public Integer getMaxActivations() {
        return maxActivations;
    }

    public boolean isImplicitActivation() {
        return implicitActivation;
    }
}
