/*
 * Turns an order summary into a public FinalisedOrder. The job's internal result is first checked
 * for failure, then converted through FinalisedOrderFactory. A JSON failure during conversion
 * becomes a PurchaseError instead of an exception.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise

import com.belsavik.justride.sdk.error.json.JsonError
import com.belsavik.justride.sdk.error.purchase.PurchaseError
import com.belsavik.justride.sdk.jobs.JobResult
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder
import com.belsavik.justride.sdk.models.purchase.OrderSummary

import org.json.JSONException

/**
 * Prepares a finalised order and returns the result.
 */
class AndroidFinaliseOrderUseCase(
        private val finaliseOrderJob: FinaliseOrderJob,
        private val finalisedOrderFactory: FinalisedOrderFactory
) {

    /**
     * Calls FinaliseOrderJob.getFinalisedOrder which prepares a finalised order and returns
     * JobResult.
     *
     * @param orderSummary order summary.
     * @return job result
     */
    fun getFinalisedOrder(
            orderSummary: OrderSummary
    ): JobResult<FinalisedOrder> {

        val finalisedOrderJobResult = finaliseOrderJob.getFinalisedOrder(orderSummary)

        // A failed job returns early here, so conversion never runs and the original failure is
        // passed on unchanged with no success value.
        if (finalisedOrderJobResult.hasFailed()) {
            return JobResult(null, finalisedOrderJobResult.failure)
        }

        val finalisedOrderInternal = finalisedOrderJobResult.success

        // Conversion builds Google Pay request JSON, so a JSONException is caught and reported as
        // PurchaseError code 900, with the exception message carried in a JsonError.
        return try {
            val finalisedOrder = finalisedOrderFactory.convert(finalisedOrderInternal)
            JobResult(finalisedOrder, null)
        } catch (e: JSONException) {
            JobResult(null, PurchaseError(
                    900,
                    "See the 'Handling Errors from the SDK' page"
                            + " (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398)"
                            + " for information about this error.",
                    JsonError(e.message)))
        }
    }
}
