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

    public T getResponse() {
        return success;
    }

    public Error getError() {
        return failure;
    }

    public boolean hasFailed() {
        return failure != null;
    }
}
