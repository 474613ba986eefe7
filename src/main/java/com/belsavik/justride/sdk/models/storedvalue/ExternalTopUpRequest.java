package com.belsavik.justride.sdk.models.storedvalue;

import java.util.Map;

/**
 * What an outside payment page needs to top up the stored value: the address to post to, the
 * headers (with the account's token) and the body.
 */
public class ExternalTopUpRequest {

    private final String topUpRequestId;
    private final String url;
    private final Map<String, String> headers;
    private final String body;

    public ExternalTopUpRequest(final String topUpRequestId, final String url,
                                final Map<String, String> headers, final String body) {
        this.topUpRequestId = topUpRequestId;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String getTopUpRequestId() {
        return topUpRequestId;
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
