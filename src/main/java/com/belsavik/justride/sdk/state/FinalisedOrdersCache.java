/*
 * Holds finalised orders in memory, keyed by the id each order reports when added, so later code
 * can fetch one by that id.
 */
package com.belsavik.justride.sdk.state;

import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;

import java.util.HashMap;
import java.util.Map;

public class FinalisedOrdersCache {
    private Map<String, FinalisedOrderInternal> finalisedOrders = new HashMap<>();

    public void addFinalisedOrder(final FinalisedOrderInternal finalisedOrder) {
        // Adding an order whose id is already stored replaces the earlier entry.
        finalisedOrders.put(finalisedOrder.getFinalisedOrderId(), finalisedOrder);
    }

    public FinalisedOrderInternal getFinalisedOrderById(String finalisedOrderId) {
        return finalisedOrders.get(finalisedOrderId);
    }
}
