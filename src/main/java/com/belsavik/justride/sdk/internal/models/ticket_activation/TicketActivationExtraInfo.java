package com.belsavik.justride.sdk.internal.models.ticket_activation;

/**
 * What the device knew when a ticket was activated, sent with the activation at the next sync:
 * where it was (latitude,longitude,accuracy in metres), or null when no location was known.
 */
public class TicketActivationExtraInfo {

    private final String geolocationData;

    public TicketActivationExtraInfo(final String geolocationData) {
        this.geolocationData = geolocationData;
    }

    public String getGeolocationData() {
        return geolocationData;
    }
}
