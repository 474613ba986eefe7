package com.belsavik.justride.sdk.exception;

/**
 * No SDK instance was built for the identifier asked for.
 */
public class MissingSDKException extends JustRideSdkException {
    public MissingSDKException(final String message) {
        super(message);
    }
}
