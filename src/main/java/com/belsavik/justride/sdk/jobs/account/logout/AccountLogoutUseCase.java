/*
 * Posts an empty body to the logout endpoint, then deletes the stored user account file. Because
 * of this order, a failed backend logout leaves the device signed in, since the file is still
 * there.
 */
package com.belsavik.justride.sdk.jobs.account.logout;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;

import org.json.JSONObject;

/**
 * Signs out at the backend, then forgets the account on the device.
 */
public class AccountLogoutUseCase implements UseCase<Void> {

    private final AccountBrokerJob accountBrokerJob;
    private final DeleteUserAccountJob deleteUserAccountJob;

    public AccountLogoutUseCase(final AccountBrokerJob accountBrokerJob, final DeleteUserAccountJob deleteUserAccountJob) {
        this.accountBrokerJob = accountBrokerJob;
        this.deleteUserAccountJob = deleteUserAccountJob;
    }

    @Override
    public JobResult<Void> execute() {
        final JobResult<String> result = accountBrokerJob.post("account/logout", new JSONObject());
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        // Reached only after the broker has accepted the logout.
        final JobResult<Void> deleted = deleteUserAccountJob.deleteUserAccount();
        if (deleted.hasFailed()) {
            // A failed delete becomes code 900 wrapping the storage error, even though the backend
            // has already signed out.
            return new JobResult<>(null, new AccountError(900, "Unexpected error", deleted.getFailure()));
        }
        // Success carries no value.
        return new JobResult<>(null, null);
    }
}
