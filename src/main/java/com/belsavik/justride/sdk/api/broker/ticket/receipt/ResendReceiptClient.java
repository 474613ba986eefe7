/*
 * A typed broker client for "ticket/receipt". It sends a ResendReceiptRequest and reads the reply
 * as the plain BrokerResponse.
 */
package com.belsavik.justride.sdk.api.broker.ticket.receipt;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;
import com.belsavik.justride.sdk.internal.models.ticket.ResendReceiptRequest;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

public class ResendReceiptClient extends BrokerClient<ResendReceiptRequest, BrokerResponse> {
    public ResendReceiptClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // No endpoint-specific reply model is passed here, so callers get only the fields that the
        // shared BrokerResponse carries.
        super(brokerHttpUseCaseFactory, jsonConverter, "ticket/receipt", BrokerResponse.class);
    }
}
