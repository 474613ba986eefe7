/*
 * A typed broker client for "ticket/refund": a RefundRequest goes out and a RefundResponse comes
 * back. Its sibling RefundPreviewClient asks about the same refund first.
 */
package com.belsavik.justride.sdk.api.broker.ticket.refund;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.ticket.RefundRequest;
import com.belsavik.justride.sdk.internal.models.ticket.RefundResponse;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

/**
 * Refunds a ticket group for the previewed amount.
 */
public class RefundClient extends BrokerClient<RefundRequest, RefundResponse> {
    public RefundClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // The path differs from the preview call only by the trailing "/preview". Keep the two in
        // step if either one moves.
        super(brokerHttpUseCaseFactory, jsonConverter, "ticket/refund", RefundResponse.class);
    }
}
