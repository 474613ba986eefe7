package com.belsavik.justride.sdk.error.json;

import com.belsavik.justride.sdk.error.Error;

/**
 * A JSON body could not be read or written.
 */
public class JsonError extends Error {

    public static final String DOMAIN = "json";
    public static final Integer CODE_JSON_ERROR = 100;

    public JsonError(final String description) {
        super(DOMAIN, CODE_JSON_ERROR, description, null);
    }
}
