/*
 * Reads the stored app ID from platform credential storage under the APP_ID key and returns it. A
 * storage failure is wrapped in a StorageError with CODE_GET_APP_ID_FAILED, keeping the original
 * failure as its cause.
 */
package com.belsavik.justride.sdk.jobs.authentication.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.DeviceAccountFilenames;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

public class GetAppIdJob {

    private final PlatformCredentialStorage credentialStorage;

    public GetAppIdJob(PlatformCredentialStorage credentialStorage) {
        this.credentialStorage = credentialStorage;
    }

    private JobResult<String> notifyError(Integer errorCode, String message, Error cause) {
        StorageError error = new StorageError(errorCode, message, cause);
        return new JobResult<>(null, error);
    }

    public JobResult<String> execute() {
        Result<String> result = credentialStorage.getValueForKey(DeviceAccountFilenames.APP_ID.fileName);

        if (result.hasFailed()) {
            return notifyError(StorageError.CODE_GET_APP_ID_FAILED,
                    "Failed getting the App ID",
                    result.getFailure());
        }
        // The value is passed through as read, null included; GetDeviceAccountJob treats a null
        // app ID as no stored account.
        return new JobResult<>(result.getSuccess(), null);
    }
}
