package com.belsavik.justride.sdk.error.inappmessaging;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "inappmessaging" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class InAppMessagingError extends Error {

    public static final String DOMAIN = "inappmessaging";
    public static final Integer CODE_MESSAGE_NOT_FOUND = 100;

    public InAppMessagingError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public InAppMessagingError(final Integer code, final String description) {
        this(code, description, null);
    }

    public InAppMessagingError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
