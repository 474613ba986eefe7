package com.belsavik.justride.sdk.error.ticket;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "ticket.validation" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class TicketValidationError extends Error {

    public static final String DOMAIN = "ticket.validation";

    public TicketValidationError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public TicketValidationError(final Integer code, final String description) {
        this(code, description, null);
    }

    public TicketValidationError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
