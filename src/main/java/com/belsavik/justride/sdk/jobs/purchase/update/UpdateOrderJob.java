/*
 * Builds a new Order in which one offered product's selected count has moved by a signed delta,
 * leaving the given order as it was. execute rejects a product the order does not offer and adds
 * the delta to the current count, where an absent entry counts as zero. It checks the result
 * against zero and the product's maximum, then copies every other field of the order across. The
 * Factory creates one job per order, product and delta.
 */
package com.belsavik.justride.sdk.jobs.purchase.update;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A copy of an order with a product's selected quantity changed by a delta (never below zero,
 * never above the product's maximum).
 */
public class UpdateOrderJob implements Job<Order> {

    private final Order order;
    private final Integer productId;
    private final int delta;

    private UpdateOrderJob(final Order order, final Integer productId, final int delta) {
        this.order = order;
        this.productId = productId;
        this.delta = delta;
    }

    @Override
    public JobResult<Order> execute() {
        if (!order.getAvailableProducts().containsKey(productId)) {
            return new JobResult<>(null, new PurchaseError(900, "Product " + productId + " is not offered in this order"));
        }
        // Works on a copy of the selected map so the given order's selection stays unchanged.
        final Map<Integer, Integer> selected = new HashMap<>(order.getSelectedProducts());
        final Integer current = selected.get(productId);
        final int quantity = (current == null ? 0 : current) + delta;
        final Integer max = order.getAvailableProducts().get(productId).getMaxQuantity();
        // Both bounds are inclusive, and a null maximum means there is no upper limit. With a
        // maximum of 4 and a current count of 3, a delta of 1 gives 4 and passes, while a delta of
        // 2 gives 5 and fails.
        if (quantity < 0 || (max != null && quantity > max)) {
            return new JobResult<>(null, new PurchaseError(900, "Quantity " + quantity + " is out of range"));
        }
        // A count of zero removes the product's entry rather than storing a zero.
        if (quantity == 0) {
            selected.remove(productId);
        } else {
            selected.put(productId, quantity);
        }
        return new JobResult<>(new Order.Builder()
                .setOrderId(order.getOrderId())
                .setAvailableProducts(order.getAvailableProducts())
                .setSelectedProducts(selected)
                .setSelectionKeys(order.getSelectionKeys())
                .setStartTimeStamp(order.getStartTimestamp())
                .setOriginStation(order.getOriginStation())
                .setDestinationStation(order.getDestinationStation())
                .setUnsupportedProductsCount(order.getUnsupportedProductsCount())
                .build(), null);
    }

    public static class Factory {
        public UpdateOrderJob create(final Order order, final Integer productId, final int delta) {
            return new UpdateOrderJob(order, productId, delta);
        }
    }
}
