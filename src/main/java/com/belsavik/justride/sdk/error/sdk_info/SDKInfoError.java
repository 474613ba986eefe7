package com.belsavik.justride.sdk.error.sdk_info;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "sdk_info" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class SDKInfoError extends Error {

    public static final String DOMAIN = "sdk_info";

    public SDKInfoError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public SDKInfoError(final Integer code, final String description) {
        this(code, description, null);
    }

    public SDKInfoError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
