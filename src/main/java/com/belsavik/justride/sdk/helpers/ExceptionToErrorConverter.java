package com.belsavik.justride.sdk.helpers;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.error.Error;

/**
 * Moves failures between the Error form (job results) and the exception form (code that throws).
 */
public class ExceptionToErrorConverter {

    public static final String DOMAIN = "exception";
    public static final Integer CODE_EXCEPTION = 900;

    /**
     * A ConvertedErrorException gives back the Error it carries; any other exception becomes an
     * Error describing it.
     */
    public Error convertExceptionToError(final Throwable e) {
        if (e instanceof ConvertedErrorException && ((ConvertedErrorException) e).getError() != null) {
            return ((ConvertedErrorException) e).getError();
        }
        return new Error(DOMAIN, CODE_EXCEPTION, e.getClass().getName() + ": " + e.getMessage(), null);
    }

    public ConvertedErrorException convertErrorToException(final Error error) {
        return new ConvertedErrorException(error);
    }
}
