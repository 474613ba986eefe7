/*
 * Totals the price of the products selected in an order by multiplying each selected product's
 * unit amount by its quantity and summing the results.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.internal.models.purchase.Product;
import com.belsavik.justride.sdk.models.ticket.Price;

import java.util.Map;

public class GetTotalPriceOfSelectedProductsFunction {

    public Price apply(final Order order) {
        final Map<Integer, Product> availableProducts = order.getAvailableProducts();
        final Map<Integer, Integer> selectedProducts = order.getSelectedProducts();
        // The currency comes from whichever available product the map iterator yields first, so
        // all products are taken to share one currency. An empty available-products map makes
        // next() throw NoSuchElementException.
        final String currencyCode = availableProducts.values().iterator().next().getPrice().getCurrencyCode();

        Integer totalAmount = 0;

        for (Map.Entry<Integer, Integer> entry : selectedProducts.entrySet()) {
            Integer productId = entry.getKey();
            Integer quantity = entry.getValue();

            Product product = availableProducts.get(productId);
            // Each selected id is looked up in availableProducts. For example, amounts 250 and 100
            // with quantities 2 and 1 give 250*2 + 100*1 = 600.
            totalAmount += product.getPrice().getAmount() * quantity;
        }

        return new Price(currencyCode, totalAmount);
    }
}
