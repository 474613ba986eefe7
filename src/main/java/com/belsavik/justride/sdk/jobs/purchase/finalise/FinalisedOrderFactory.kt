/*
 * Builds the public FinalisedOrder from its internal form, copying most fields across and
 * replacing only the payment options with a converted version.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise

import com.belsavik.justride.sdk.internal.models.purchase.FinalisedOrderInternal
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder
import com.belsavik.justride.sdk.models.purchase.PaymentOptions

/**
 * Responsible for converting from [FinalisedOrderInternal] to [FinalisedOrder]
 */
class FinalisedOrderFactory(
        private val paymentOptionsFactory: PaymentOptionsFactory
) {

    fun convert(
            finalisedOrderInternal: FinalisedOrderInternal
    ): FinalisedOrder {
        val paymentOptionsInternal = finalisedOrderInternal.paymentOptions
        // The payment-due amount and currency are passed down because the Google Pay request needs
        // them for its transaction info; any JSONException from that step propagates to the
        // caller.
        val paymentOptions: PaymentOptions? = paymentOptionsFactory.convert(
                paymentOptionsInternal = paymentOptionsInternal,
                amount = finalisedOrderInternal.paymentDue.amount,
                currencyCode = finalisedOrderInternal.paymentDue.currencyCode
        )

        // The arguments are positional, so their order must match the FinalisedOrder constructor.
        return FinalisedOrder(
                finalisedOrderInternal.finalisedOrderId,
                finalisedOrderInternal.lineItems,
                finalisedOrderInternal.paymentDue,
                paymentOptions,
                finalisedOrderInternal.totalPrice,
                finalisedOrderInternal.transactionFee,
                finalisedOrderInternal.originStation,
                finalisedOrderInternal.destinationStation
        )
    }
}
