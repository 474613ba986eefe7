/*
 * Pairs each account-service operation with its HTTP method and relative path. GET_BARCODE and
 * ENROL_BARCODE share the path "barcode" and differ only by method.
 */
package com.belsavik.justride.sdk.jobs.network.eta;

import com.belsavik.justride.sdk.internal.models.network.HttpMethod;

/**
 * The account (ETA) service endpoints, all addressed by account id
 * (https://{host}/edge/eta/v1/rider/{brand}/account/{accountId}/{path}).
 */
public enum ETAEndpoint {
    GET_TOKENS(HttpMethod.GET, "tokens"),
    GET_BARCODE(HttpMethod.GET, "barcode"),
    ENROL_BARCODE(HttpMethod.POST, "barcode"),
    ASSOCIATE_SMART_CARD(HttpMethod.POST, "smartcards"),
    GET_BALANCE(HttpMethod.GET, "balance");

    private final HttpMethod httpMethod;
    private final String path;

    ETAEndpoint(final HttpMethod httpMethod, final String path) {
        this.httpMethod = httpMethod;
        this.path = path;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    /**
     * Every constant returns this same value, so each endpoint is identified by an account.
     */
    public String getIdentifierType() {
        return "account";
    }

    public String getPath() {
        return path;
    }
}
