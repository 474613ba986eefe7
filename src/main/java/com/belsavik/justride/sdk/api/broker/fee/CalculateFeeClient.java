/*
 * A typed broker client for the "fee/calculate" path: a CalculateFeeRequest goes out and a
 * CalculateFeeResponse is expected back, with all work done in BrokerClient.
 */
package com.belsavik.justride.sdk.api.broker.fee;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.purchase.CalculateFeeRequest;
import com.belsavik.justride.sdk.internal.models.purchase.CalculateFeeResponse;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

public class CalculateFeeClient extends BrokerClient<CalculateFeeRequest, CalculateFeeResponse> {
    public CalculateFeeClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // The class literal gives the base client the reply type at run time, because the generic
        // parameter is erased.
        super(brokerHttpUseCaseFactory, jsonConverter, "fee/calculate", CalculateFeeResponse.class);
    }
}
