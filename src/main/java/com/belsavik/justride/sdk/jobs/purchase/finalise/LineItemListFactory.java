/*
 * Builds line items by walking the order's selected products, a map from product id to quantity,
 * and looking each id up among the order's available products.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise;

import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.internal.models.purchase.Product;
import com.belsavik.justride.sdk.models.purchase.LineItem;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The line items of an order: each selected product with its quantity. Selections of products the
 * order does not offer are left out.
 */
public class LineItemListFactory {

    private final ProductSummary.Factory productSummaryFactory;

    public LineItemListFactory(final ProductSummary.Factory productSummaryFactory) {
        this.productSummaryFactory = productSummaryFactory;
    }

    public List<LineItem> create(final Order order) {
        final List<LineItem> lineItems = new ArrayList<>();
        // The list follows the selected-products map's iteration order. An empty map gives an
        // empty list, which FinaliseOrderJob rejects as an order with no products.
        for (final Map.Entry<Integer, Integer> selection : order.getSelectedProducts().entrySet()) {
            // An id missing from the available products gives null here and produces no line item.
            final Product product = order.getAvailableProducts().get(selection.getKey());
            if (product != null) {
                lineItems.add(new LineItem(productSummaryFactory.create(product), selection.getValue()));
            }
        }
        return lineItems;
    }
}
