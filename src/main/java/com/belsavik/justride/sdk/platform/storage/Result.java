package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.error.Error;

/**
 * The outcome of a platform storage call: a value, or the error that kept it from completing.
 */
public class Result<T> {

    private final T success;
    private final Error failure;

    public Result(final T success, final Error failure) {
        this.success = success;
        this.failure = failure;
    }

    public T getSuccess() {
        return success;
    }

    public Error getFailure() {
        return failure;
    }

    public boolean hasFailed() {
        return failure != null;
    }
}
