/*
 * Errors of the "storedvalue" domain. Every constructor fixes DOMAIN and passes the code,
 * description and optional cause to Error.
 */
package com.belsavik.justride.sdk.error.storedvalue;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "storedvalue" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class StoredValueError extends Error {

    public static final String DOMAIN = "storedvalue";
    /**
     * Code 100 is also used under "abt" and "account"; only the domain tells them apart, so
     * compare domain and code together.
     */
    public static final Integer CODE_NO_USER_LOGGED_IN = 100;
    public static final Integer CODE_STORED_VALUE_ENTITLEMENT_REQUIRED = 101;
    public static final Integer CODE_MAX_TOP_UP_VALUE_IS_TOO_LOW = 102;
    public static final Integer CODE_INCOMM_TYPE_DOES_NOT_EXIST = 103;

    public StoredValueError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public StoredValueError(final Integer code, final String description) {
        this(code, description, null);
    }

    public StoredValueError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
