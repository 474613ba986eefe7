/*
 * Posts the user name to the password reset endpoint and returns only the broker's failure. The
 * constructor is private, so instances come from the Factory, which holds the broker job and takes
 * the user name for each reset.
 */
package com.belsavik.justride.sdk.jobs.account.update;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend to send a password reset to the account's e-mail address.
 */
public class AccountPasswordResetUseCase implements UseCase<Void> {

    private final AccountBrokerJob accountBrokerJob;
    private final String username;

    private AccountPasswordResetUseCase(final AccountBrokerJob accountBrokerJob, final String username) {
        this.accountBrokerJob = accountBrokerJob;
        this.username = username;
    }

    @Override
    public JobResult<Void> execute() {
        final JSONObject body = new JSONObject();
        try {
            body.put("username", username);
        } catch (JSONException e) {
            // A JSON failure returns code 900 before any request is made.
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        // The response body is ignored; success means the broker accepted the request.
        return new JobResult<>(null, accountBrokerJob.post("account/password/reset", body).getFailure());
    }

    public static class Factory {
        private final AccountBrokerJob accountBrokerJob;

        public Factory(final AccountBrokerJob accountBrokerJob) {
            this.accountBrokerJob = accountBrokerJob;
        }

        /**
         * Each call yields a use case bound to one user name.
         */
        public AccountPasswordResetUseCase create(final String username) {
            return new AccountPasswordResetUseCase(accountBrokerJob, username);
        }
    }
}
