/*
 * Builds the order item list from either public line items or an internal order. Both create
 * overloads map each entry to an OrderItem holding the product's external reference, its journey
 * id and the quantity, and leave the last two fields null. The two private helpers differ only in
 * the product type they read from.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.internal.models.purchase.Product;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.OrderItem;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderItemListFactory {

    private OrderItem createOrderItem(final ProductSummary product, final Integer quantity) {
        return new OrderItem(
                product.getExternalProductReference(),
                product.getJourneyId(),
                quantity,
                null,
                null);
    }

    /**
     * Keeps the input list's order and adds one OrderItem per line item.
     */
    public List<OrderItem> create(final List<LineItem> lineItems) {
        List<OrderItem> orderItems = new ArrayList<>();

        for (LineItem lineItem: lineItems) {
            orderItems.add(createOrderItem(lineItem.getProduct(), lineItem.getQuantity()));
        }

        return orderItems;
    }

    private OrderItem createOrderItem(final Product product, final Integer quantity) {
        return new OrderItem(
                product.getExternalProductReference(),
                product.getJourneyId(),
                quantity,
                null,
                null);
    }

    public List<OrderItem> create(final Order order) {
        final Map<Integer, Product> availableProducts = order.getAvailableProducts();
        final Map<Integer, Integer> selectedProducts = order.getSelectedProducts();
        // Presized to the number of selected products, since each selected entry adds exactly one
        // item.
        final List<OrderItem> orderItems = new ArrayList<>(selectedProducts.size());

        for (Map.Entry<Integer, Integer> entry: order.getSelectedProducts().entrySet()) {
            Integer productId = entry.getKey();
            Integer quantity = entry.getValue();
            // Resolves the selected id against the available products. The item order follows the
            // selected-products map's iteration order.
            final Product products = availableProducts.get(productId);
            orderItems.add(createOrderItem(products, quantity));
        }

        return orderItems;
    }
}
