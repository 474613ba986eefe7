package com.belsavik.justride.sdk.jobs;

/**
 * Receives the result of an AsyncJob.
 */
public interface OnJobExecutedListener<T> {
    void onJobExecuted(JobResult<T> result);
}
