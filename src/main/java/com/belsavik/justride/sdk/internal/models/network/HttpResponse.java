/*
 * Holds one HTTP reply as its headers, raw body bytes and status code, with equality and hashing
 * based on all three values.
 */
package com.belsavik.justride.sdk.internal.models.network;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class HttpResponse {
    private final Map<String, String> responseHeaders;
    private final byte[] responseBody;
    private final int statusCode;

    public HttpResponse(Map<String, String> responseHeaders, byte[] responseBody, int statusCode) {
        this.responseHeaders = responseHeaders;
        this.responseBody = responseBody;
        this.statusCode = statusCode;
    }

    /**
     * The body is compared by content with Arrays.equals, so two responses whose bytes match in
     * different arrays are equal; headers go through Objects.equals, so both may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpResponse that = (HttpResponse) o;
        return statusCode == that.statusCode &&
                Arrays.equals(responseBody, that.responseBody) &&
                Objects.equals(responseHeaders, that.responseHeaders);
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int hashCode() {
        // Headers and status are hashed together, then the body's content hash is folded in with
        // the usual 31 multiplier, which keeps hashing in line with the content-based body check
        // in equals.
        int result = Objects.hash(responseHeaders, statusCode);
        result = 31 * result + Arrays.hashCode(responseBody);
        return result;
    }
}
