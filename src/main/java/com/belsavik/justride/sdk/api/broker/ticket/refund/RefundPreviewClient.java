/*
 * A typed broker client for "ticket/refund/preview": it sends a RefundPreviewRequest and reads a
 * RefundPreviewResponse, leaving all request handling to BrokerClient.
 */
package com.belsavik.justride.sdk.api.broker.ticket.refund;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.ticket.RefundPreviewRequest;
import com.belsavik.justride.sdk.internal.models.ticket.RefundPreviewResponse;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

/**
 * Asks what a refund of a ticket group would give back.
 */
public class RefundPreviewClient extends BrokerClient<RefundPreviewRequest, RefundPreviewResponse> {
    public RefundPreviewClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // This path extends the refund path, and it has its own request and reply models, separate
        // from the ones RefundClient uses.
        super(brokerHttpUseCaseFactory, jsonConverter, "ticket/refund/preview", RefundPreviewResponse.class);
    }
}
