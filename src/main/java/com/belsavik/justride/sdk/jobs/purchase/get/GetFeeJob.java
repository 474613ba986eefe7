/*
 * Asks the backend for an order's transaction fee. Factory.create turns the order into a line item
 * summary list and that into a CalculateFeeRequest, once. execute sends that request through the
 * fee client's HTTP job and returns only the fee from the response.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.api.broker.fee.CalculateFeeClient;
import com.belsavik.justride.sdk.internal.models.purchase.CalculateFeeRequest;
import com.belsavik.justride.sdk.internal.models.purchase.CalculateFeeResponse;
import com.belsavik.justride.sdk.internal.models.purchase.Order;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.ticket.Price;

/**
 * The transaction fee the backend charges for an order's selected products.
 */
public class GetFeeJob implements Job<Price> {

    private final CalculateFeeClient calculateFeeClient;
    private final CalculateFeeRequest request;

    private GetFeeJob(final CalculateFeeClient calculateFeeClient, final CalculateFeeRequest request) {
        this.calculateFeeClient = calculateFeeClient;
        this.request = request;
    }

    @Override
    public JobResult<Price> execute() {
        // A new HTTP job is made from the stored request on each call, so executing twice sends
        // two requests.
        final JobResult<CalculateFeeResponse> result = calculateFeeClient.getHttpJob(request).execute();
        if (result.hasFailed()) {
            // The client's failure is passed on unchanged.
            return new JobResult<>(null, result.getFailure());
        }
        return new JobResult<>(result.getSuccess().getFee(), null);
    }

    public static class Factory {
        private final CalculateFeeClient calculateFeeClient;
        private final CalculateFeeRequest.Factory requestFactory;
        private final LineItemSummaryListFactory lineItemSummaryListFactory;

        public Factory(final CalculateFeeClient calculateFeeClient,
                       final CalculateFeeRequest.Factory requestFactory,
                       final LineItemSummaryListFactory lineItemSummaryListFactory) {
            this.calculateFeeClient = calculateFeeClient;
            this.requestFactory = requestFactory;
            this.lineItemSummaryListFactory = lineItemSummaryListFactory;
        }

        /**
         * The request is built here, when the job is created, not when it is executed.
         */
        public GetFeeJob create(final Order order) {
            return new GetFeeJob(calculateFeeClient, requestFactory.create(lineItemSummaryListFactory.create(order)));
        }
    }
}
