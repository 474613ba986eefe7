package com.belsavik.justride.sdk.jobs.storage;

import java.io.File;

/**
 * Deletes files in the SDK's cache folder that were last changed more than a week ago.
 */
public class DeleteOldCachedFilesJob {

    private static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final File cacheFolder;

    public DeleteOldCachedFilesJob(final File cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public void deleteOldCachedFiles() {
        final File[] files = cacheFolder.listFiles();
        if (files == null) {
            return;
        }
        final long oldest = System.currentTimeMillis() - MAX_AGE_MILLIS;
        for (final File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
