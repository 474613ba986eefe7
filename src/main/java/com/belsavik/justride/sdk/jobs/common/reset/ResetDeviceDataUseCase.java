/*
 * Resets the device by deleting the user account and then the locally held app id and password,
 * guarded by the device-reset entitlement. execute checks the entitlement first, then runs the two
 * deletions in that order. It stops at the first failure and wraps it as a ResetError.
 */
package com.belsavik.justride.sdk.jobs.common.reset;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.common.ResetError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.delete.DeleteUserAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.delete.DeleteAppIdAndPasswordJob;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;

public class ResetDeviceDataUseCase implements UseCase<Void> {
    private final DeleteAppIdAndPasswordJob deleteAppIdAndPasswordJob;
    private final DeleteUserAccountJob deleteUserAccountJob;
    private final ApiEntitlements apiEntitlements;

    public ResetDeviceDataUseCase(
            final DeleteAppIdAndPasswordJob deleteAppIdAndPasswordJob,
            final DeleteUserAccountJob deleteUserAccountJob,
            final ApiEntitlements apiEntitlements
    ) {
        this.deleteAppIdAndPasswordJob = deleteAppIdAndPasswordJob;
        this.deleteUserAccountJob = deleteUserAccountJob;
        this.apiEntitlements = apiEntitlements;
    }

    /**
     * Wraps a job failure as the cause of a generic ResetError with code 900.
     */
    private JobResult<Void> notifyUnexpectedError(Error error) {
        ResetError resetError = new ResetError(900, "Unexpected error", error);
        return new JobResult<>(null, resetError);
    }

    @Override
    public JobResult<Void> execute() {
        // Without the entitlement neither deletion runs, and the error has no cause because
        // nothing failed underneath.
        if (!apiEntitlements.hasDeviceReset()) {
            ResetError resetError =
                new ResetError(
                    ResetError.CODE_ENTITLEMENT_NOT_FOUND,
                    "The device-reset entitlement is required",
                    null
                );
            return new JobResult<>(null, resetError);
        }

        JobResult<Void> deleteUserAccountJobResult = deleteUserAccountJob.deleteUserAccount();
        if (deleteUserAccountJobResult.hasFailed()) {
            // Stop here so the local app id and password are kept when the account deletion fails.
            return notifyUnexpectedError(deleteUserAccountJobResult.getFailure());
        }

        // Reached only after the account deletion succeeded; if this step fails, that deletion has
        // already happened and is not reversed here.
        JobResult<Void> deleteAppIdJobResult = deleteAppIdAndPasswordJob.execute();
        if (deleteAppIdJobResult.hasFailed()) {
            return notifyUnexpectedError(deleteAppIdJobResult.getFailure());
        }

        return new JobResult<>(null, null);
    }
}
