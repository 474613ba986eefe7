/*
 * Looks a finalised order up by id in the finalised orders cache and wraps the answer in a
 * JobResult: the order on success, or, when the cache holds nothing for the id, a no-order-found
 * PurchaseError whose message names the id, such as No finalised order 42.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.state.FinalisedOrdersCache;

public class GetFinalisedOrderByIdUseCase {

    private final FinalisedOrdersCache finalisedOrdersCache;

    public GetFinalisedOrderByIdUseCase(final FinalisedOrdersCache finalisedOrdersCache) {
        this.finalisedOrdersCache = finalisedOrdersCache;
    }

    public JobResult<FinalisedOrderInternal> getFinalisedOrderById(final String finalisedOrderId) {
        final FinalisedOrderInternal order = finalisedOrdersCache.getFinalisedOrderById(finalisedOrderId);
        if (order == null) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_NO_ORDER_FOUND_WITH_GIVEN_ID,
                    "No finalised order " + finalisedOrderId));
        }
        return new JobResult<>(order, null);
    }
}
