/*
 * One purchasable subscription offer. Native sentinel values of -1 for the store id and -1f for
 * the price amount are turned into null.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.util.FinalizeDispatcher

class SubscriptionProduct(
    val name: String,
    val price: String,
    priceAmount: Float,
    val sku: String?,
    val trial: Boolean,
    storeId: Long,
    val currencyCode: String
) {
    var storeId: Long? = if (storeId != -1L) storeId else null
        private set
    val priceAmount: Float? = if (priceAmount != -1f) priceAmount else null

    /**
     * Passes a present store id to FinalizeDispatcher and then clears it.
     */
    protected fun finalize() {
        storeId?.let(FinalizeDispatcher::dispatchFinalize)
        storeId = null
    }
}
