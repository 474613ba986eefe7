/*
 * Immutable subset of the activation state: start and end timestamps and the activation count,
 * without the maximum count or the implicit-activation flag.
 */
package com.belsavik.justride.sdk.internal.models.ticket;

/**
 * The activation state of a ticket, backed up in credential storage apart from the ticket file.
 */
public class CriticalTicketDetails {

    /**
     * Boxed, so each may be null; the constructor stores the values without checking them or that
     * the start comes before the end.
     */
    private final Long activationStartTimestamp;
    private final Long activationEndTimestamp;
    private final Integer activations;

    public CriticalTicketDetails(final Long activationStartTimestamp,
                                 final Long activationEndTimestamp,
                                 final Integer activations) {
        this.activationStartTimestamp = activationStartTimestamp;
        this.activationEndTimestamp = activationEndTimestamp;
        this.activations = activations;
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
}
