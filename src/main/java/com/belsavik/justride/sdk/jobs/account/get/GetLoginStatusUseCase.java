/*
 * Wraps the stored user account in a LoginStatus. It runs GetUserAccountJob and passes on that
 * job's failure; otherwise it builds the status from the job's result, which is null when no
 * account file exists.
 */
package com.belsavik.justride.sdk.jobs.account.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.account.UserAccount;

/**
 * Whether a user is signed in, and who: signed in means a user account is stored.
 */
public class GetLoginStatusUseCase implements UseCase<LoginStatus> {

    private final GetUserAccountJob getUserAccountJob;

    public GetLoginStatusUseCase(final GetUserAccountJob getUserAccountJob) {
        this.getUserAccountJob = getUserAccountJob;
    }

    @Override
    public JobResult<LoginStatus> execute() {
        final JobResult<UserAccount> result = getUserAccountJob.execute();
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        // The account may be null here; LoginStatus is built from it either way.
        return new JobResult<>(new LoginStatus(result.getSuccess()), null);
    }
}
