package com.belsavik.justride.sdk.error.network;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "network.eta" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class ETAHttpError extends Error {

    public static final String DOMAIN = "network.eta";
    public static final Integer CODE_COULD_NOT_GET_LOCAL_ENVIRONMENT_INFO = 100;

    public ETAHttpError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public ETAHttpError(final Integer code, final String description) {
        this(code, description, null);
    }

    public ETAHttpError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
