package com.belsavik.justride.sdk.jobs;

/**
 * A unit of work that runs on the calling thread and returns its result.
 */
public interface Job<T> {
    JobResult<T> execute();
}
