package com.belsavik.justride.sdk.internal.models.ticket;

import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;

/**
 * The server's tickets for the account, the ids it deleted, and the sync session's token.
 */
public class TicketSyncResponse extends BrokerResponse {

    public static class Header {
        private String sessionToken;

        public String getSessionToken() {
            return sessionToken;
        }
    }

    private Header header;
    private TicketSyncResponseBody body;

    public Header getHeader() {
        return header == null ? new Header() : header;
    }

    public TicketSyncResponseBody getBody() {
        return body == null ? new TicketSyncResponseBody() : body;
    }
}
