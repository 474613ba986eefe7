package com.belsavik.justride.sdk.error.network;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "network.http" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class HttpError extends Error {

    public static final String DOMAIN = "network.http";
    public static final Integer CODE_NOT_FOUND = 404;
    public static final Integer CODE_CONFLICT = 409;

    public HttpError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public HttpError(final Integer code, final String description) {
        this(code, description, null);
    }

    public HttpError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
