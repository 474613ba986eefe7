/*
 * Errors of the "network.client" domain. They are built either through the constructors with any
 * code, or through createCertificateValidationError, which fixes code 101 and a set description.
 */
package com.belsavik.justride.sdk.error.network;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "network.client" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class HttpClientError extends Error {

    public static final String DOMAIN = "network.client";
    public static final Integer CODE_FAILED_GETTING_RESPONSE_BODY = 100;
    public static final Integer CODE_CERTIFICATE_VALIDATION_FAILED = 101;

    public HttpClientError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public HttpClientError(final Integer code, final String description) {
        this(code, description, null);
    }

    public HttpClientError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }

    /**
     * Keeps cause as underlyingError, so containsError(HttpClientError.DOMAIN, 101) on the result
     * is true and getRecursiveErrorDescription lists the cause on a "caused by:" line.
     */
    public static HttpClientError createCertificateValidationError(final Error cause) {
        return new HttpClientError(CODE_CERTIFICATE_VALIDATION_FAILED, "Certificate validation failed", cause);
    }
}
