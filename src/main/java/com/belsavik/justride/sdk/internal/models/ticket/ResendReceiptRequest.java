package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

/**
 * Asks the broker to e-mail a ticket's receipt again.
 */
public class ResendReceiptRequest extends BrokerRequest {

    final String ticketId;

    public ResendReceiptRequest(final String ticketId) {
        this.ticketId = ticketId;
    }
}
