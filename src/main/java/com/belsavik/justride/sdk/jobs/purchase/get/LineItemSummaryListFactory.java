/*
 * Turns an order's selected products into one line item summary per product id, carrying just the
 * id and its quantity.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.internal.models.purchase.LineItemSummary;
import com.belsavik.justride.sdk.internal.models.purchase.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineItemSummaryListFactory {

    public List<LineItemSummary> create(final Order order) {
        List<LineItemSummary> lineItemSummaries = new ArrayList<>();

        // The output follows the iteration order of the selected-products map, and an empty
        // selection gives an empty list.
        for (Map.Entry<Integer, Integer> entry : order.getSelectedProducts().entrySet()) {
            Integer productId = entry.getKey();
            Integer quantity = entry.getValue();
            lineItemSummaries.add(new LineItemSummary(productId, quantity));
        }

        return lineItemSummaries;
    }

}
