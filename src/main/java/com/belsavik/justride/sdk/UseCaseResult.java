package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.jobs.JobResult;

/**
 * The outcome of a use case run through the blocking form of a use case group.
 */
public class UseCaseResult<T> {

    private final T success;
    private final Error failure;

    public UseCaseResult(final JobResult<T> jobResult) {
        this.success = jobResult.getSuccess();
        this.failure = jobResult.getFailure();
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
