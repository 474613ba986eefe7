package com.belsavik.justride.sdk.internal.models.ticket;


/**
 * The composite product a ticket is part of.
 */
public class Composite {

    private final String fareType;

    public Composite(
            final String fareType) {
        this.fareType = fareType;
    }

    public String getFareType() {
        return fareType;
    }
}
