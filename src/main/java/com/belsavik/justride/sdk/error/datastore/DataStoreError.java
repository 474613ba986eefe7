package com.belsavik.justride.sdk.error.datastore;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "network.datastore" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class DataStoreError extends Error {

    public static final String DOMAIN = "network.datastore";

    public DataStoreError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public DataStoreError(final Integer code, final String description) {
        this(code, description, null);
    }

    public DataStoreError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
