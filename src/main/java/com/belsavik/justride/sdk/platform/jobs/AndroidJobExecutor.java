package com.belsavik.justride.sdk.platform.jobs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs on a shared pool of worker threads.
 */
public class AndroidJobExecutor implements PlatformJobExecutor {

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void execute(final Runnable job) {
        executorService.execute(job);
    }
}
