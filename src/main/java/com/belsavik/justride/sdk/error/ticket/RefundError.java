package com.belsavik.justride.sdk.error.ticket;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "ticket.refund" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class RefundError extends Error {

    public static final String DOMAIN = "ticket.refund";
    public static final Integer CODE_NO_TICKET_FOUND = 100;
    public static final Integer CODE_UNSUPPORTED = 101;
    public static final Integer CODE_INVALID_REFUND_AMOUNT = 102;

    public RefundError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public RefundError(final Integer code, final String description) {
        this(code, description, null);
    }

    public RefundError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
