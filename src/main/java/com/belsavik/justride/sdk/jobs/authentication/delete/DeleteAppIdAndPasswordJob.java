/*
 * Clears the app id and then the app password in credential storage by saving null under each key.
 */
package com.belsavik.justride.sdk.jobs.authentication.delete;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.DeviceAccountFilenames;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * Forgets the device account, so the next authentication installs the device again.
 */
public class DeleteAppIdAndPasswordJob {

    private final PlatformCredentialStorage credentialStorage;

    public DeleteAppIdAndPasswordJob(final PlatformCredentialStorage credentialStorage) {
        this.credentialStorage = credentialStorage;
    }

    public JobResult<Void> execute() {
        final Result<Void> appId = credentialStorage.saveValueForKey(DeviceAccountFilenames.APP_ID.fileName, null);
        if (appId.hasFailed()) {
            // If clearing the app id fails, the password is left untouched and that failure is
            // returned.
            return new JobResult<>(null, appId.getFailure());
        }
        final Result<Void> password = credentialStorage.saveValueForKey(DeviceAccountFilenames.APP_PASSWORD.fileName, null);
        // The password step's failure, if any, is the result; a null failure means both keys were
        // cleared.
        return new JobResult<>(null, password.getFailure());
    }
}
