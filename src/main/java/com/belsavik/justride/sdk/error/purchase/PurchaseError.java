/*
 * Errors of the "purchase" domain. Each constructor fixes DOMAIN and passes the code, description
 * and optional cause to Error. The constants name codes 100 to 111 for this domain only.
 */
package com.belsavik.justride.sdk.error.purchase;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "purchase" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class PurchaseError extends Error {

    public static final String DOMAIN = "purchase";
    public static final Integer CODE_FAILED_MAKING_PAYMENT = 100;
    public static final Integer CODE_NO_ORDER_FOUND_WITH_GIVEN_ID = 101;
    public static final Integer CODE_NO_TOP_UP_INFO_FOUND = 102;
    public static final Integer CODE_SDK_PURCHASE_MODE_NOT_FOUND = 103;
    public static final Integer CODE_SECURITY_CODE_INCORRECT = 104;
    public static final Integer CODE_SPLIT_PAYMENT_AMOUNT_LESS_THAN_MIN_SPLIT_PAYMENT_AMOUNT = 105;
    public static final Integer CODE_SPLIT_PAYMENT_DOES_NOT_SUPPORT_SECURE_PAYMENTS = 106;
    public static final Integer CODE_SPLIT_PAYMENT_NOT_SUPPORTED = 107;
    /**
     * StoredValueError names the same condition with code 101 under "storedvalue", so a check for
     * it must give containsError the domain the error was built in.
     */
    public static final Integer CODE_STORED_VALUE_ENTITLEMENT_REQUIRED = 108;
    public static final Integer CODE_SUM_OF_SPLIT_PAYMENT_AMOUNTS_NOT_EQUAL_TO_THE_PAYMENT_DUE = 109;
    public static final Integer CODE_TOP_UP_USER_NOT_LOGGED_IN = 110;
    public static final Integer CODE_AMOUNT_ABOVE_INTEGER_MAX = 111;

    public PurchaseError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public PurchaseError(final Integer code, final String description) {
        this(code, description, null);
    }

    /**
     * Passes a null description, so a ConvertedErrorException made from this error has a null
     * message.
     */
    public PurchaseError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
