/*
 * Writes the device account's app id and then its password into credential storage under the keys
 * from DeviceAccountFilenames, stopping at the first failed write. The Factory holds the storage,
 * so callers pass only the two values per job.
 */
package com.belsavik.justride.sdk.jobs.authentication.save;

import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.DeviceAccountFilenames;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * Stores the device account the broker gave on install. The app id is written first.
 */
public class SaveAppIdAndPasswordJob implements Job<Void> {

    private final PlatformCredentialStorage credentialStorage;
    private final String appId;
    private final String password;

    /**
     * Package-private, so code outside this package gets instances through Factory.create.
     */
    SaveAppIdAndPasswordJob(final PlatformCredentialStorage credentialStorage, final String appId, final String password) {
        this.credentialStorage = credentialStorage;
        this.appId = appId;
        this.password = password;
    }

    @Override
    public JobResult<Void> execute() {
        // A failure here returns before the password is touched, while a later password failure
        // leaves this app id already stored.
        final Result<Void> appIdResult = credentialStorage.saveValueForKey(DeviceAccountFilenames.APP_ID.fileName, appId);
        if (appIdResult.hasFailed()) {
            return new JobResult<>(null, appIdResult.getFailure());
        }
        final Result<Void> passwordResult = credentialStorage.saveValueForKey(DeviceAccountFilenames.APP_PASSWORD.fileName, password);
        // Passing the password write's failure straight through means the job succeeds only when
        // both writes succeeded.
        return new JobResult<>(null, passwordResult.getFailure());
    }

    public static class Factory {
        private final PlatformCredentialStorage credentialStorage;

        public Factory(final PlatformCredentialStorage credentialStorage) {
            this.credentialStorage = credentialStorage;
        }

        public SaveAppIdAndPasswordJob create(final String appId, final String password) {
            return new SaveAppIdAndPasswordJob(credentialStorage, appId, password);
        }
    }
}
