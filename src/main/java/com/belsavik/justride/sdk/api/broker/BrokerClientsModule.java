/*
 * Registers the broker endpoint clients in the service locator. The BrokerHttpUseCase factory and
 * the JsonConverter are each looked up from the locator once. One instance of each client is built
 * from those two objects. addToMap stores each instance in the dependency map that this module
 * fills.
 */
package com.belsavik.justride.sdk.api.broker;

import com.belsavik.justride.sdk.api.broker.fee.CalculateFeeClient;
import com.belsavik.justride.sdk.api.broker.product.lookup.ProductLookupClient;
import com.belsavik.justride.sdk.api.broker.ticket.receipt.ResendReceiptClient;
import com.belsavik.justride.sdk.api.broker.ticket.refund.RefundClient;
import com.belsavik.justride.sdk.api.broker.ticket.refund.RefundPreviewClient;
import com.belsavik.justride.sdk.api.broker.ticket.sync.TicketSyncClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * One client per broker endpoint, all on the device's token.
 */
public class BrokerClientsModule extends Module {

    /**
     * Both lookups run before any client is built, so the locator must already hold the factory
     * and the converter when this module populates.
     */
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory = serviceLocator.get(BrokerHttpUseCase.Factory.class);
        final JsonConverter jsonConverter = serviceLocator.get(JsonConverter.class);
        addToMap(dependencies, new RefundClient(brokerHttpUseCaseFactory, jsonConverter));
        addToMap(dependencies, new RefundPreviewClient(brokerHttpUseCaseFactory, jsonConverter));
        addToMap(dependencies, new ResendReceiptClient(brokerHttpUseCaseFactory, jsonConverter));
        addToMap(dependencies, new TicketSyncClient(brokerHttpUseCaseFactory, jsonConverter));
        addToMap(dependencies, new CalculateFeeClient(brokerHttpUseCaseFactory, jsonConverter));
        addToMap(dependencies, new ProductLookupClient(brokerHttpUseCaseFactory, jsonConverter));
        // AccountBrokerJob is built from the same factory and converter and registered alongside
        // the endpoint clients.
        addToMap(dependencies, new AccountBrokerJob(brokerHttpUseCaseFactory, jsonConverter));
    }
}
