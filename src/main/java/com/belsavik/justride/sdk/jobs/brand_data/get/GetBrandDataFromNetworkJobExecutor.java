/*
 * Runs one stations download on the platform job executor and passes its result to a listener
 * built by OnSingleJobExecutedListener.Factory. Executors are made through the Factory, which
 * supplies the shared platform executor and wraps each caller's listener.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.internal.models.brand_data.BrandData;
import com.belsavik.justride.sdk.jobs.OnJobExecutedListener;
import com.belsavik.justride.sdk.jobs.OnSingleJobExecutedListener;
import com.belsavik.justride.sdk.platform.jobs.PlatformJobExecutor;

/**
 * Runs a stations download in the background and reports its result once.
 */
public class GetBrandDataFromNetworkJobExecutor {

    private final PlatformJobExecutor platformJobExecutor;
    private final GetBrandDataFromNetworkJob job;
    private final OnJobExecutedListener<BrandData> listener;

    private GetBrandDataFromNetworkJobExecutor(final PlatformJobExecutor platformJobExecutor,
                                               final GetBrandDataFromNetworkJob job,
                                               final OnJobExecutedListener<BrandData> listener) {
        this.platformJobExecutor = platformJobExecutor;
        this.job = job;
        this.listener = listener;
    }

    public void execute() {
        // The job runs inside the task handed to the platform executor, and the listener is called
        // from that same task with the result; execute itself returns without waiting.
        platformJobExecutor.execute(() -> listener.onJobExecuted(job.execute()));
    }

    public static class Factory {
        private final PlatformJobExecutor platformJobExecutor;
        private final OnSingleJobExecutedListener.Factory listenerFactory;

        public Factory(final PlatformJobExecutor platformJobExecutor,
                       final OnSingleJobExecutedListener.Factory listenerFactory) {
            this.platformJobExecutor = platformJobExecutor;
            this.listenerFactory = listenerFactory;
        }

        public GetBrandDataFromNetworkJobExecutor create(final GetBrandDataFromNetworkJob job,
                                                         final OnJobExecutedListener<BrandData> listener) {
            // The caller's listener is not used directly; the executor keeps the wrapped listener
            // that listenerFactory returns.
            return new GetBrandDataFromNetworkJobExecutor(platformJobExecutor, job, listenerFactory.create(listener));
        }
    }
}
