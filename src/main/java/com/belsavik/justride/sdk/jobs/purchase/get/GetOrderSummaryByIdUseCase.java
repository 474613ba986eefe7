/*
 * Looks up a cached order by its id and turns it into an order summary. The result is a JobResult
 * that holds either the summary or a purchase error. The nested Factory keeps the cache and the
 * summary factory, so callers supply only the id. Each execute call reads the cache again.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.models.purchase.OrderSummary;
import com.belsavik.justride.sdk.state.OrdersCache;

public class GetOrderSummaryByIdUseCase implements UseCase<OrderSummary> {

    private final OrdersCache ordersCache;
    private final OrderSummary.Factory orderSummaryFactory;
    private final String orderSummaryId;

    /**
     * Package-private, so code outside this package gets instances through the nested Factory.
     */
    GetOrderSummaryByIdUseCase(
            final OrdersCache ordersCache,
            final OrderSummary.Factory orderSummaryFactory,
            final String orderSummaryId) {
        this.ordersCache = ordersCache;
        this.orderSummaryFactory = orderSummaryFactory;
        this.orderSummaryId = orderSummaryId;
    }

    @Override
    public JobResult<OrderSummary> execute() {
        final Order order = ordersCache.getOrderById(orderSummaryId);

        // A null from the cache means no order has this id. The result then carries only a
        // PurchaseError with the no-order code and a null cause, so callers must check for failure
        // before reading the success value.
        if (order == null) {
            final PurchaseError purchaseError = new PurchaseError(
                    PurchaseError.CODE_NO_ORDER_FOUND_WITH_GIVEN_ID,
                    "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                    null);
            return new JobResult<>(null, purchaseError);
        }

        // The summary is built from the order as the cache holds it at this moment; a later
        // execute call does a fresh lookup.
        final OrderSummary orderSummary = orderSummaryFactory.create(order);
        return new JobResult<>(orderSummary, null);

    }

    /**
     * Binds the two shared dependencies once, so each create call needs only the order id.
     */
    public static class Factory {

        private final OrdersCache ordersCache;
        private final OrderSummary.Factory orderSummaryFactory;

        public Factory(final OrdersCache ordersCache, final OrderSummary.Factory orderSummaryFactory) {
            this.ordersCache = ordersCache;
            this.orderSummaryFactory = orderSummaryFactory;
        }

        public GetOrderSummaryByIdUseCase create(final String orderSummaryId) {
            return new GetOrderSummaryByIdUseCase(ordersCache, orderSummaryFactory, orderSummaryId);
        }
    }
}
