/*
 * Built through its Factory with one MigrationData; execute walks the file map and saves each
 * entry in turn, splitting each key at its last slash into a folder and a file name. The first
 * failed save stops the loop. It returns an Error with domain MigrationError and code 900 wrapping
 * the storage failure, and files saved before it stay written.
 */
package com.belsavik.justride.sdk.jobs.data_migration;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.data_migration.MigrationData;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.util.Map;

/**
 * Writes the files a client app hands over into the SDK's encrypted storage. A key "folder/name"
 * goes to that folder; a key without a folder goes to the top folder.
 */
public class MigrateDataJob implements Job<Void> {

    private final PlatformEncryptedFileStorage fileStorage;
    private final MigrationData data;

    private MigrateDataJob(final PlatformEncryptedFileStorage fileStorage, final MigrationData data) {
        this.fileStorage = fileStorage;
        this.data = data;
    }

    @Override
    public JobResult<Void> execute() {
        // Saves happen in the iteration order of the map that MigrationData returns.
        for (final Map.Entry<String, byte[]> entry : data.getFiles().entrySet()) {
            final String key = entry.getKey();
            // Splitting at the last slash keeps nested folders: "a/b/c.bin" goes to folder "a/b"
            // with name "c.bin". A key with no slash is saved with its whole text as the name.
            final int slash = key.lastIndexOf('/');
            final String folder = slash < 0 ? "" : key.substring(0, slash);
            final String name = slash < 0 ? key : key.substring(slash + 1);
            final Result<Void> saved = fileStorage.saveFileContents(folder, name, entry.getValue());
            if (saved.hasFailed()) {
                return new JobResult<>(null, new Error("MigrationError", 900, "Failed migrating " + key, saved.getFailure()));
            }
        }
        return new JobResult<>(null, null);
    }

    public static class Factory {
        private final PlatformEncryptedFileStorage fileStorage;

        public Factory(final PlatformEncryptedFileStorage fileStorage) {
            this.fileStorage = fileStorage;
        }

        public MigrateDataJob create(final MigrationData data) {
            return new MigrateDataJob(fileStorage, data);
        }
    }
}
