/*
 * Raises a product's selected quantity in an order kept in the orders cache and returns a summary
 * of the changed order. execute looks the order up by id and has an UpdateOrderJob apply the
 * change. It then writes the resulting order back into the cache and builds the summary from it.
 * The Factory holds the shared collaborators and binds them to one order id, product and quantity
 * per use case. Failures from the lookup or the update stop the flow before the cache is touched.
 */
package com.belsavik.justride.sdk.jobs.purchase.update;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.models.purchase.ProductSummary;
import com.belsavik.justride.sdk.state.OrdersCache;

/**
 * Adds a quantity of a product to or from a cached order and answers with the order's new summary.
 */
public class AddProductToOrderUseCase implements UseCase<OrderSummary> {

    private final OrderSummary.Factory orderSummaryFactory;
    private final UpdateOrderJob.Factory updateOrderJobFactory;
    private final OrdersCache ordersCache;
    private final String orderId;
    private final ProductSummary productSummary;
    private final Integer quantity;

    private AddProductToOrderUseCase(final OrderSummary.Factory orderSummaryFactory,
                                 final UpdateOrderJob.Factory updateOrderJobFactory,
                                 final OrdersCache ordersCache,
                                 final String orderId, final ProductSummary productSummary, final Integer quantity) {
        this.orderSummaryFactory = orderSummaryFactory;
        this.updateOrderJobFactory = updateOrderJobFactory;
        this.ordersCache = ordersCache;
        this.orderId = orderId;
        this.productSummary = productSummary;
        this.quantity = quantity;
    }

    @Override
    public JobResult<OrderSummary> execute() {
        // An id the cache does not hold ends the call here with a no-order error naming that id.
        final Order order = ordersCache.getOrderById(orderId);
        if (order == null) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_ORDER_FOUND_WITH_GIVEN_ID, "No order " + orderId));
        }
        // A null quantity counts as one. Any other quantity goes to the job unchanged, so a zero
        // or negative value keeps or lowers the count, subject to the job's range check.
        final JobResult<Order> updated = updateOrderJobFactory
                .create(order, productSummary.getProductId(), (quantity == null ? 1 : quantity))
                .execute();
        if (updated.hasFailed()) {
            return new JobResult<>(null, updated.getFailure());
        }
        // The updated order is put into the cache only after a successful update, so a failed
        // update leaves the cached order as it was.
        ordersCache.addOrder(updated.getSuccess());
        return new JobResult<>(orderSummaryFactory.create(updated.getSuccess()), null);
    }

    public static class Factory {
        private final OrderSummary.Factory orderSummaryFactory;
        private final UpdateOrderJob.Factory updateOrderJobFactory;
        private final OrdersCache ordersCache;

        public Factory(final OrderSummary.Factory orderSummaryFactory, final UpdateOrderJob.Factory updateOrderJobFactory, final OrdersCache ordersCache) {
            this.orderSummaryFactory = orderSummaryFactory;
            this.updateOrderJobFactory = updateOrderJobFactory;
            this.ordersCache = ordersCache;
        }

        public AddProductToOrderUseCase create(final String orderId, final ProductSummary productSummary, final Integer quantity) {
            return new AddProductToOrderUseCase(orderSummaryFactory, updateOrderJobFactory, ordersCache, orderId, productSummary, quantity);
        }
    }
}
