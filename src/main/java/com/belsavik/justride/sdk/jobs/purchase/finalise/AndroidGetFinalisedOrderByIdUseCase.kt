/*
 * Fetches a finalised order by its ID and converts it to the public model, following the same
 * steps as the finalise-order flow. Any lookup failure is forwarded untouched; otherwise the order
 * is converted through FinalisedOrderFactory and a JSONException is mapped to a PurchaseError.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise

import com.belsavik.justride.sdk.error.json.JsonError
import com.belsavik.justride.sdk.error.purchase.PurchaseError
import com.belsavik.justride.sdk.jobs.JobResult
import com.belsavik.justride.sdk.jobs.purchase.get.GetFinalisedOrderByIdUseCase
import com.belsavik.justride.sdk.models.purchase.FinalisedOrder

import org.json.JSONException

/**
 * Calls GetFinalisedOrderByIdUseCase to obtain the response for the client as a JobResult.
 */
class AndroidGetFinalisedOrderByIdUseCase(
        private val getFinalisedOrderByIdUseCase: GetFinalisedOrderByIdUseCase,
        private val finalisedOrderFactory: FinalisedOrderFactory
) {

    /**
     * Call [GetFinalisedOrderByIdUseCase] to obtain the specified finalised order.
     *
     * @param finalisedOrderId the order ID.
     * @return the finalised order
     */
    fun getFinalisedOrderById(finalisedOrderId: String): JobResult<FinalisedOrder> {

        val getFinalisedOrderByIdUseCaseJobResult =
                getFinalisedOrderByIdUseCase.getFinalisedOrderById(finalisedOrderId)

        // Returning early keeps a failed lookup from reaching the factory, so the caller sees
        // exactly the failure the lookup produced.
        if (getFinalisedOrderByIdUseCaseJobResult.hasFailed()) {
            return JobResult(null, getFinalisedOrderByIdUseCaseJobResult.failure)
        }

        val finalisedOrderInternal = getFinalisedOrderByIdUseCaseJobResult.success

        // The factory can throw JSONException while assembling Google Pay JSON. It is caught here
        // so the caller always gets a JobResult, with code 900 and the exception message wrapped
        // in a JsonError.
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
