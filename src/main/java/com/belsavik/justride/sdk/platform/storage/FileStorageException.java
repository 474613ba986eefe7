package com.belsavik.justride.sdk.platform.storage;

/**
 * A file of the SDK's storage could not be read, written, listed or deleted.
 */
public class FileStorageException extends RuntimeException {

    public FileStorageException(final String message) {
        super(message);
    }

    public FileStorageException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
