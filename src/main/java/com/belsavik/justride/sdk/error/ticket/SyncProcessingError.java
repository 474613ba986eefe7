package com.belsavik.justride.sdk.error.ticket;

import com.belsavik.justride.sdk.error.Error;

/**
 * An error of the "ticket.sync.processing" domain. Codes 200 (underlying network error) and 900 (unexpected error)
 * are shared by all domains.
 */
public class SyncProcessingError extends Error {

    public static final String DOMAIN = "ticket.sync.processing";
    public static final Integer CODE_UNABLE_TO_LOAD_SYNC_DATA = 100;
    public static final Integer CODE_UNABLE_TO_PROCESS_RESULT = 101;

    public SyncProcessingError(final Integer code, final String description, final Error underlyingError) {
        super(DOMAIN, code, description, underlyingError);
    }

    public SyncProcessingError(final Integer code, final String description) {
        this(code, description, null);
    }

    public SyncProcessingError(final Integer code, final Error underlyingError) {
        this(code, null, underlyingError);
    }
}
