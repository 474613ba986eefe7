/*
 * Errors of the "account" domain. Both constructors fix DOMAIN and hand the code, description and
 * optional cause to Error.
 */
package com.belsavik.justride.sdk.error.account;

import com.belsavik.justride.sdk.error.Error;

public class AccountError extends Error {

    public static final String DOMAIN = "account";
    public static final Integer CODE_NOT_LOGGED_IN = 100;
    public static final Integer CODE_INVALID_CREDENTIALS = 101;

    public AccountError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public AccountError(final Integer code, final String description) {
        // Sets no cause, so this error ends the chain that containsError walks.
        this(code, description, null);
    }
}
