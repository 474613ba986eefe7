package com.belsavik.justride.sdk.error.common;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "common.reset" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class ResetError extends Error {

    public static final String DOMAIN = "common.reset";
    public static final Integer CODE_ENTITLEMENT_NOT_FOUND = 100;

    public ResetError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public ResetError(final Integer code, final String description) {
        this(code, description, null);
    }

    public ResetError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
