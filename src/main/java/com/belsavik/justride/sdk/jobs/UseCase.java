package com.belsavik.justride.sdk.jobs;

/**
 * A job offered to SDK users; the use case groups run it directly or through the UseCaseExecutor.
 */
public interface UseCase<T> extends Job<T> {
}
