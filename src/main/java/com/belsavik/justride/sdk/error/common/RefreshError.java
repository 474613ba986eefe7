package com.belsavik.justride.sdk.error.common;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "common.refresh" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class RefreshError extends Error {

    public static final String DOMAIN = "common.refresh";

    public RefreshError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public RefreshError(final Integer code, final String description) {
        this(code, description, null);
    }

    public RefreshError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
