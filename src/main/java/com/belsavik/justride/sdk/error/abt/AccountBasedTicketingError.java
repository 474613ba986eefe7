/*
 * Defines the "abt" error domain. Each constructor passes the fixed DOMAIN to Error, along with
 * the caller's code, description and cause, so an error here is known by domain and code together.
 */
package com.belsavik.justride.sdk.error.abt;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "abt" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class AccountBasedTicketingError extends Error {

    public static final String DOMAIN = "abt";
    /**
     * Codes repeat across domains (AccountError also uses 100), so match with containsError on
     * both DOMAIN and code, never on code alone.
     */
    public static final Integer CODE_USER_NOT_LOGGED_IN = 100;
    public static final Integer CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED = 101;
    public static final Integer CODE_NO_BARCODE_TOKEN = 102;
    public static final Integer CODE_EMPTY_RESPONSE_FROM_NETWORK = 103;
    public static final Integer CODE_INVENTORY_CONTROL_NUMBER_IS_EMPTY = 104;
    public static final Integer CODE_NO_PRIMARY_TAP_AND_RIDE_TOKEN_EXISTS = 105;
    public static final Integer CODE_SMART_ALREADY_ASSOCIATED = 106;
    public static final Integer CODE_SMART_CARD_DOES_NOT_EXIST = 107;
    public static final Integer CODE_USER_ALREADY_ENROLLED_IN_BARCODE_TOKEN_SCHEME = 108;
    public static final Integer CODE_NO_BARCODE_SCHEME = 109;

    public AccountBasedTicketingError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public AccountBasedTicketingError(final Integer code, final String description) {
        this(code, description, null);
    }

    public AccountBasedTicketingError(final Integer code, final Error underlyingError) {
        // Leaves the description null, so toString prints "abt 103: null" for code 103.
        this(code, null, underlyingError);
    }
}
