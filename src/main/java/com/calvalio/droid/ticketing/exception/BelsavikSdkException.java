/*
 * Wraps an SDK error object as a Throwable whose message is the error's description, or null when
 * the error is null, and keeps the error itself for getError.
 */
package com.calvalio.droid.ticketing.exception;

public class BelsavikSdkException extends Throwable {
    protected com.belsavik.justride.sdk.error.Error belsavikError;

    public BelsavikSdkException(com.belsavik.justride.sdk.error.Error error) {
        super(error == null ? null : error.getDescription());
        belsavikError = error;
    }

    public com.belsavik.justride.sdk.error.Error getError() {
        return belsavikError;
    }
}
