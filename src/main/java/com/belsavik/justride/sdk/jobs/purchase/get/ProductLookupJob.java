/*
 * Asks the backend which products match some selection keys. Factory.create builds the lookup
 * request from the keys once, and execute runs the lookup client's HTTP job for it and returns the
 * response's product list, or the client's failure unchanged.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.api.broker.product.lookup.ProductLookupClient;
import com.belsavik.justride.sdk.internal.models.purchase.Product;
import com.belsavik.justride.sdk.internal.models.purchase.ProductLookupRequest;
import com.belsavik.justride.sdk.internal.models.purchase.ProductLookupResponse;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;

import java.util.List;

/**
 * The products the backend offers for some selection keys.
 */
public class ProductLookupJob implements Job<List<Product>> {

    private final ProductLookupRequest request;
    private final ProductLookupClient productLookupClient;

    private ProductLookupJob(final ProductLookupRequest request, final ProductLookupClient productLookupClient) {
        this.request = request;
        this.productLookupClient = productLookupClient;
    }

    @Override
    public JobResult<List<Product>> execute() {
        // Each call makes and runs a fresh HTTP job from the same request.
        final JobResult<ProductLookupResponse> result = productLookupClient.getHttpJob(request).execute();
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        // Only the product list leaves this job; the rest of the response is dropped.
        return new JobResult<>(result.getSuccess().getProducts(), null);
    }

    public static class Factory {
        private final ProductLookupRequest.Factory requestFactory;
        private final ProductLookupClient productLookupClient;

        public Factory(final ProductLookupRequest.Factory requestFactory, final ProductLookupClient productLookupClient) {
            this.requestFactory = requestFactory;
            this.productLookupClient = productLookupClient;
        }

        /**
         * The keys are turned into a request here, at creation, through the request factory.
         */
        public ProductLookupJob create(final List<String> selectionKeys) {
            return new ProductLookupJob(requestFactory.create(selectionKeys), productLookupClient);
        }
    }
}
