package com.belsavik.justride.sdk.jobs;

import com.belsavik.justride.sdk.error.Error;

/**
 * The outcome of a job: a success value, or a failure when the job failed.
 */
public class JobResult<T> {

    private final T success;
    private final Error failure;

    public JobResult(final T success, final Error failure) {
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
