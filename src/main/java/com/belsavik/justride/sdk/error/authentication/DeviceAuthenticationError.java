package com.belsavik.justride.sdk.error.authentication;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "authentication.device" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class DeviceAuthenticationError extends Error {

    public static final String DOMAIN = "authentication.device";
    public static final Integer CODE_DEVICE_BLOCKED = 100;

    public DeviceAuthenticationError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public DeviceAuthenticationError(final Integer code, final String description) {
        this(code, description, null);
    }

    public DeviceAuthenticationError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
