/*
 * A typed broker client for "product/lookup": it pairs a ProductLookupRequest with a
 * ProductLookupResponse and leaves sending and reading to BrokerClient.
 */
package com.belsavik.justride.sdk.api.broker.product.lookup;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.purchase.ProductLookupRequest;
import com.belsavik.justride.sdk.internal.models.purchase.ProductLookupResponse;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

public class ProductLookupClient extends BrokerClient<ProductLookupRequest, ProductLookupResponse> {
    public ProductLookupClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // The path and the reply class are the only per-endpoint data. Changing either one changes
        // what the base client calls and how it reads the reply.
        super(brokerHttpUseCaseFactory, jsonConverter, "product/lookup", ProductLookupResponse.class);
    }
}
