package com.belsavik.justride.sdk.error.authentication;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "authentication.device_account" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class DeviceAccountAccessError extends Error {

    public static final String DOMAIN = "authentication.device_account";
    public static final Integer CODE_READ_FAILED = 100;

    public DeviceAccountAccessError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public DeviceAccountAccessError(final Integer code, final String description) {
        this(code, description, null);
    }

    public DeviceAccountAccessError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
