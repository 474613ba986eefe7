package com.belsavik.justride.sdk.internal.models.ticket;

/**
 * The life of a ticket: not yet valid, usable (LIVE), being shown (ACTIVE), and the final states.
 * The broker names the states as the constants are named.
 */
public enum TicketState {
    BEFORE_VP,
    LIVE,
    LIVE_UNUSABLE,
    PENDING_ACTIVE,
    ACTIVE,
    USED,
    CANCELLED,
    REFUNDED,
    EXPIRED,
    UNKNOWN;

    /**
     * A state name as the broker or a summary gives it; anything else is UNKNOWN.
     */
    public static TicketState parse(final String name) {
        if (name != null) {
            for (final TicketState state : values()) {
                if (state.name().equals(name)) {
                    return state;
                }
            }
        }
        return UNKNOWN;
    }

    public String getBrokerName() {
        return name();
    }

    /**
     * Whether the ticket is being shown for travel.
     */
    public boolean isActive() {
        return this == ACTIVE || this == PENDING_ACTIVE;
    }
}
