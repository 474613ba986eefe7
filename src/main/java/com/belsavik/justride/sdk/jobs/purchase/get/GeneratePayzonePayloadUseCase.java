/*
 * Produces the Payzone payload for the signed-in account. It checks the login status, then passes
 * the configured brand id, the account id and the current time in seconds to
 * GeneratePayzonePayloadJob. A failed login lookup and a signed-out user both end in an
 * AccountBasedTicketingError, so no payload is ever made without an account.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.models.account.LoginStatus;

/**
 * The Payzone top-up payload of the signed-in account.
 */
public class GeneratePayzonePayloadUseCase implements UseCase<String> {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final GeneratePayzonePayloadJob generatePayzonePayloadJob;
    private final SdkConfiguration sdkConfiguration;

    public GeneratePayzonePayloadUseCase(final GetLoginStatusUseCase getLoginStatusUseCase,
                                         final GeneratePayzonePayloadJob generatePayzonePayloadJob,
                                         final SdkConfiguration sdkConfiguration) {
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.generatePayzonePayloadJob = generatePayzonePayloadJob;
        this.sdkConfiguration = sdkConfiguration;
    }

    @Override
    public JobResult<String> execute() {
        final JobResult<LoginStatus> status = getLoginStatusUseCase.execute();
        if (status.hasFailed()) {
            // The login-lookup failure is wrapped as code 900, with the original kept as cause.
            return new JobResult<>(null, new AccountBasedTicketingError(900, "Unexpected error", status.getFailure()));
        }
        if (!status.getSuccess().isLoggedIn()) {
            return new JobResult<>(null, new AccountBasedTicketingError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN, "User not logged in"));
        }
        return new JobResult<>(generatePayzonePayloadJob.generate(sdkConfiguration.getBrandId(),
                status.getSuccess().getUserAccount().getAccountId(), System.currentTimeMillis() / 1000L), null);
    }
}
