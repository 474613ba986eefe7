package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.jobs.Job;

/**
 * A job that makes one HTTP request and gives back its result.
 */
public interface HttpJob<T> extends Job<T> {
}
