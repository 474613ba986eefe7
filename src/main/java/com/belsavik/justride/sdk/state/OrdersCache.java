/*
 * Keeps orders in memory, keyed by each order's own id, for later lookup by that id.
 */
package com.belsavik.justride.sdk.state;

import com.belsavik.justride.sdk.internal.models.purchase.Order;

import java.util.HashMap;
import java.util.Map;

public class OrdersCache {
    private Map<String, Order> orders = new HashMap<>();

    OrdersCache() {}

    public void addOrder(final Order order) {
        // An order with an already stored id replaces the earlier one.
        orders.put(order.getOrderId(), order);
    }

    public Order getOrderById(String orderId) {
        return orders.get(orderId);
    }
}
