package com.belsavik.justride.sdk.exception;

/**
 * Thrown when the SDK is used in a way it can't serve (missing input, failed set-up).
 */
public class JustRideSdkException extends RuntimeException {
    public JustRideSdkException(final String message) {
        super(message);
    }
}
