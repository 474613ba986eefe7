/*
 * Fills the service locator's dependency map with one new instance each of the orders, finalised
 * orders and top-up info caches.
 */
package com.belsavik.justride.sdk.state;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;

import java.util.Map;

public class StateModule extends com.belsavik.justride.sdk.service_locator.module.Module {
    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator,
                                        final Map<Binding, Object> dependencies) {
        // The package-private OrdersCache constructor is reachable here because this module is in
        // the same package.
        addToMap(dependencies, new OrdersCache());
        addToMap(dependencies, new FinalisedOrdersCache());
        addToMap(dependencies, new TopUpInfoCache());
    }
}
