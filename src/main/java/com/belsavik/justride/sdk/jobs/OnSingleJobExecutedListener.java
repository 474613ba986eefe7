/*
 * Wraps a listener so that only the first result reaches it, even when results arrive on several
 * threads.
 */
package com.belsavik.justride.sdk.jobs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands a job's result on to a listener once; later results are dropped.
 */
public class OnSingleJobExecutedListener<T> implements OnJobExecutedListener<T> {

    private final OnJobExecutedListener<T> listener;
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    OnSingleJobExecutedListener(final OnJobExecutedListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onJobExecuted(final JobResult<T> result) {
        // compareAndSet flips the flag atomically, so exactly one caller wins even if two results
        // race. Later calls return without effect.
        if (delivered.compareAndSet(false, true)) {
            listener.onJobExecuted(result);
        }
    }

    public static class Factory {
        public <T> OnSingleJobExecutedListener<T> create(final OnJobExecutedListener<T> listener) {
            return new OnSingleJobExecutedListener<>(listener);
        }
    }
}
