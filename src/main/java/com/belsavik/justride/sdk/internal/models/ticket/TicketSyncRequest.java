package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

/**
 * Sends the device's unsynced ticket data and asks for the account's tickets as the server holds
 * them.
 */
public class TicketSyncRequest extends BrokerRequest {

    private TicketSyncRequestBody body;

    public void setBody(final TicketSyncRequestBody body) {
        this.body = body;
    }
}
