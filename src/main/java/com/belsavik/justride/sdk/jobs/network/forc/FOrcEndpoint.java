/*
 * Pairs each payment-service operation with its HTTP method and relative path segment. The two
 * purchase versions differ only by their v1 or v2 prefix, and the two top-up entries differ by
 * both method and path.
 */
package com.belsavik.justride.sdk.jobs.network.forc;

import com.belsavik.justride.sdk.internal.models.network.HttpMethod;

/**
 * The payment (FOrc) service endpoints. Callers add the brand (and account) to the path.
 */
public enum FOrcEndpoint {
    PAYMENT_INSTRUMENTS(HttpMethod.GET, "payment-instruments"),
    TOKENIZED_CARDS(HttpMethod.GET, "tokenized-cards"),
    PURCHASE_V1(HttpMethod.POST, "v1/purchase"),
    PURCHASE_V2(HttpMethod.POST, "v2/purchase"),
    PURCHASE_STORED_VALUE(HttpMethod.POST, "stored-value/purchase"),
    TOP_UP_INSTRUMENTS(HttpMethod.GET, "top-up-instruments"),
    TOP_UP(HttpMethod.POST, "top-up");

    private final HttpMethod httpMethod;
    private final String path;

    FOrcEndpoint(final HttpMethod httpMethod, final String path) {
        this.httpMethod = httpMethod;
        this.path = path;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * Relative, with no leading slash.
     */
    public String getPath() {
        return path;
    }
}
