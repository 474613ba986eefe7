/*
 * Errors of the "storage" domain. The constructors fix DOMAIN and pass the code, description and
 * cause to Error; the constants name codes 100 to 104.
 */
package com.belsavik.justride.sdk.error.storage;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "storage" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class StorageError extends Error {

    public static final String DOMAIN = "storage";
    public static final Integer CODE_GET_APP_ID_FAILED = 100;
    public static final Integer CODE_GET_APP_PASSWORD_FAILED = 101;
    public static final Integer CODE_GET_DATA_FAILED = 102;
    public static final Integer CODE_NO_DATA_FOR_KEY = 103;
    public static final Integer CODE_NO_ITEM_FOR_KEY = 104;

    public StorageError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public StorageError(final Integer code, final String description) {
        this(code, description, null);
    }

    /**
     * With a cause and no description, toString on this error alone reads "storage 102: null" for
     * code 102, while getRecursiveErrorDescription adds the cause after it.
     */
    public StorageError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
