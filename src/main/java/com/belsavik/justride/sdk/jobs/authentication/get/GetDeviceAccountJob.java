/*
 * Combines the stored app ID and password into one DeviceAccount by running GetAppIdJob and then
 * GetAppPasswordJob. A failure from either read is wrapped as a DeviceAccountAccessError with
 * CODE_READ_FAILED. A null app ID gives a successful result with no account.
 */
package com.belsavik.justride.sdk.jobs.authentication.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.authentication.DeviceAccountAccessError;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.authentication.DeviceAccount;

public class GetDeviceAccountJob implements Job<DeviceAccount> {

    private final GetAppIdJob getAppIdJob;
    private final GetAppPasswordJob getAppPasswordJob;

    public GetDeviceAccountJob(GetAppIdJob getAppIdJob,
                               GetAppPasswordJob getAppPasswordJob) {
        this.getAppIdJob = getAppIdJob;
        this.getAppPasswordJob = getAppPasswordJob;
    }

    private JobResult<DeviceAccount> notifyError(Error cause) {
        DeviceAccountAccessError error = new DeviceAccountAccessError(
                DeviceAccountAccessError.CODE_READ_FAILED,
                "Read failed",
                cause);
        return new JobResult<>(null, error);
    }

    @Override
    public JobResult<DeviceAccount> execute() {
        JobResult<String> appIdResult = getAppIdJob.execute();
        if (appIdResult.hasFailed()) {
            return notifyError(appIdResult.getFailure());
        }

        // The password is read even when the app ID came back null, so a failed password read is
        // reported before the null check below.
        JobResult<String> appPasswordResult = getAppPasswordJob.execute();
        if (appPasswordResult.hasFailed()) {
            return notifyError(appPasswordResult.getFailure());
        }

        // A result with both values null means no stored account, so callers must check getSuccess
        // for null as well as hasFailed.
        if (appIdResult.getSuccess() == null) {
            return new JobResult<>(null, null);
        }

        DeviceAccount deviceAccount = new DeviceAccount(appIdResult.getSuccess(),
                appPasswordResult.getSuccess());
        return new JobResult<>(deviceAccount, null);
    }
}
