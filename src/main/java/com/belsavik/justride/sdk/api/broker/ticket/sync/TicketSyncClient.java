/*
 * A typed broker client for "ticket/sync": it pairs a TicketSyncRequest with a TicketSyncResponse,
 * and BrokerClient does the sending and reading.
 */
package com.belsavik.justride.sdk.api.broker.ticket.sync;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncRequest;
import com.belsavik.justride.sdk.internal.models.ticket.TicketSyncResponse;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

public class TicketSyncClient extends BrokerClient<TicketSyncRequest, TicketSyncResponse> {
    public TicketSyncClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // The reply class handed to the base client decides which model the sync reply is read
        // into.
        super(brokerHttpUseCaseFactory, jsonConverter, "ticket/sync", TicketSyncResponse.class);
    }
}
