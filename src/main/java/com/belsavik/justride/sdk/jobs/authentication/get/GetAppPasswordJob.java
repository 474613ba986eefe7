/*
 * Reads the stored app password from platform credential storage under the APP_PASSWORD key,
 * exposed as a Job. A storage failure becomes a StorageError with CODE_GET_APP_PASSWORD_FAILED,
 * wrapping the original failure.
 */
package com.belsavik.justride.sdk.jobs.authentication.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.DeviceAccountFilenames;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

public class GetAppPasswordJob implements Job<String> {

    private final PlatformCredentialStorage credentialStorage;

    public GetAppPasswordJob(PlatformCredentialStorage credentialStorage) {
        this.credentialStorage = credentialStorage;
    }

    private JobResult<String> notifyError(Integer errorCode, String message, Error cause) {
        StorageError error = new StorageError(errorCode, message, cause);
        return new JobResult<>(null, error);
    }

    @Override
    public JobResult<String> execute() {
        Result<String> result = credentialStorage.getValueForKey(DeviceAccountFilenames.APP_PASSWORD.fileName);
        if (result.hasFailed()) {
            return notifyError(StorageError.CODE_GET_APP_PASSWORD_FAILED,
                    "Failed getting the App Password",
                    result.getFailure());
        }
        // The password is returned as read, null included. GetDeviceAccountJob still builds an
        // account with a null password, and DeviceAuthenticationJob then treats that account as
        // invalid and installs a new one.
        return new JobResult<>(result.getSuccess(), null);
    }
}
