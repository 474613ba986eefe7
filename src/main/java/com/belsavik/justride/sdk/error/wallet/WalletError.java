package com.belsavik.justride.sdk.error.wallet;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "wallet" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class WalletError extends Error {

    public static final String DOMAIN = "wallet";

    public WalletError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public WalletError(final Integer code, final String description) {
        this(code, description, null);
    }

    public WalletError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
