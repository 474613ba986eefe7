package com.belsavik.justride.sdk.error.ticket;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "ticket.access" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class TicketAccessError extends Error {

    public static final String DOMAIN = "ticket.access";
    public static final Integer CODE_FAILED_READING_METADATA = 100;
    public static final Integer CODE_FAILED_READING_BACKUP_DATA = 101;

    public TicketAccessError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public TicketAccessError(final Integer code, final String description) {
        this(code, description, null);
    }

    public TicketAccessError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
