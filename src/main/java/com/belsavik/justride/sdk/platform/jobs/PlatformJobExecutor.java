package com.belsavik.justride.sdk.platform.jobs;

/**
 * Runs SDK work in the background on the platform's threads.
 */
public interface PlatformJobExecutor {
    void execute(Runnable job);
}
