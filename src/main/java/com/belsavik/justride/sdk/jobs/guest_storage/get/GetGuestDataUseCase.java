/*
 * Reads one file from the guest folder of the encrypted file storage and turns the storage result
 * into a job result. The nested Factory holds the storage and creates one use case per filename.
 * execute() fetches the file contents and returns either the bytes or one of two storage error
 * codes.
 */
package com.belsavik.justride.sdk.jobs.guest_storage.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

public class GetGuestDataUseCase implements UseCase<byte[]> {

    private final PlatformEncryptedFileStorage encryptedFileStorage;
    private final String filename;

    /**
     * The constructor is package-private, so code outside this package gets instances through
     * Factory.create.
     */
    GetGuestDataUseCase(
            final PlatformEncryptedFileStorage encryptedFileStorage,
            final String filename) {
        this.encryptedFileStorage = encryptedFileStorage;
        this.filename = filename;
    }

    @Override
    public JobResult<byte[]> execute() {
        Result<byte[]> fileContentsResult =
                encryptedFileStorage.getFileContents(Folder.getGuestFolderName(), filename);

        // The failure check runs before the null check, so a read that fails is reported as
        // CODE_GET_DATA_FAILED with the storage failure attached, not as missing data.
        if (fileContentsResult.hasFailed()) {
            Error storageError = new StorageError(
                    StorageError.CODE_GET_DATA_FAILED,
                    fileContentsResult.getFailure());

            return new JobResult<>(
                    null,
                    storageError);
        }

        // A read that succeeds but yields null is reported as CODE_NO_DATA_FOR_KEY. An empty array
        // is not null, so it passes through as a success with zero bytes.
        if (fileContentsResult.getSuccess() == null) {
            Error storageError = new StorageError(
                    StorageError.CODE_NO_DATA_FOR_KEY,
                    "No data found for the given key");

            return new JobResult<>(
                    null,
                    storageError);
        }

        return new JobResult<>(
                fileContentsResult.getSuccess(),
                null);
    }

    public static class Factory {

        private final PlatformEncryptedFileStorage encryptedFileStorage;

        public Factory(
            final PlatformEncryptedFileStorage encryptedFileStorage) {
            this.encryptedFileStorage = encryptedFileStorage;
        }

        public GetGuestDataUseCase create(final String filename) {
            return new GetGuestDataUseCase(encryptedFileStorage, filename);
        }
    }
}
