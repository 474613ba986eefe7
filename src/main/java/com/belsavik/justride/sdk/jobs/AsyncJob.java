/*
 * Turns a callback-style job into a blocking one. execute() starts the asynchronous variant, then
 * waits on a latch with a count of one until the listener has stored the result.
 */
package com.belsavik.justride.sdk.jobs;

import java.util.concurrent.CountDownLatch;

/**
 * A job whose work completes on another thread. execute() waits for the listener to be called.
 */
public abstract class AsyncJob<T> implements Job<T> {

    protected abstract void execute(OnJobExecutedListener<T> listener);

    @Override
    public JobResult<T> execute() {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous listener write the result. countDown and await
        // make that write visible to the waiting thread.
        final Object[] holder = new Object[1];
        execute(new OnJobExecutedListener<T>() {
            @Override
            public void onJobExecuted(JobResult<T> result) {
                holder[0] = result;
                latch.countDown();
            }
        });
        try {
            // Implementations must call the listener, otherwise this waits indefinitely.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so code higher up the stack still
            // sees the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        final JobResult<T> result = (JobResult<T>) holder[0];
        return result;
    }
}
