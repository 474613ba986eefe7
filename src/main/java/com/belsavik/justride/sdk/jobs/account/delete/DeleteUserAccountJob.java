/*
 * Deletes the stored user account file from encrypted storage. It uses GetUserAccountJob's folder
 * and file name constants, so it removes exactly the file that job reads.
 */
package com.belsavik.justride.sdk.jobs.account.delete;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * Forgets the signed-in user's account (the file GetUserAccountJob reads).
 */
public class DeleteUserAccountJob {

    private final PlatformEncryptedFileStorage storage;

    public DeleteUserAccountJob(final PlatformEncryptedFileStorage storage) {
        this.storage = storage;
    }

    public JobResult<Void> deleteUserAccount() {
        final Result<Void> result = storage.deleteFile(GetUserAccountJob.FOLDER, GetUserAccountJob.FILENAME);
        // Only the storage failure carries over; a successful delete holds no value.
        return new JobResult<>(null, result.getFailure());
    }
}
