package com.belsavik.justride.sdk.error.brand_data;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "brand_data" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class BrandDataError extends Error {

    public static final String DOMAIN = "brand_data";
    public static final Integer CODE_FAILED_UPDATING_TICKET_FACES = 100;
    public static final Integer CODE_STATION_NOT_FOUND = 101;

    public BrandDataError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public BrandDataError(final Integer code, final String description) {
        this(code, description, null);
    }

    public BrandDataError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
