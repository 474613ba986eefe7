package com.belsavik.justride.sdk.models.purchase;

import java.util.Map;

/**
 * What an outside payment page needs to take payment for a finalised order: the address to post
 * to, the headers (with the account's token) and the body.
 */
public class ExternalPaymentRequest {

    private final String finalisedOrderId;
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    public ExternalPaymentRequest(final String finalisedOrderId, final String url,
                                  final Map<String, String> headers, final String body) {
        this.finalisedOrderId = finalisedOrderId;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String getFinalisedOrderId() {
        return finalisedOrderId;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
