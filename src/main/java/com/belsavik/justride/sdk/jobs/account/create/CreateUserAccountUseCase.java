/*
 * Creates an account in two steps. It posts username and password to account/create and converts
 * the reply to a UserAccount, then saves that account locally through SaveUserAccountJob. A failed
 * post is returned as is. A failed save turns the result into AccountError 900 wrapping the
 * storage failure, so the caller sees a failure even though the server has already created the
 * account.
 */
package com.belsavik.justride.sdk.jobs.account.create;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.jobs.account.save.SaveUserAccountJob;
import com.belsavik.justride.sdk.models.account.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account with a user name (an e-mail address) and password, and signs it in.
 */
public class CreateUserAccountUseCase implements UseCase<UserAccount> {

    private final AccountBrokerJob accountBrokerJob;
    private final SaveUserAccountJob saveUserAccountJob;
    private final String username;
    private final String password;

    private CreateUserAccountUseCase(final AccountBrokerJob accountBrokerJob, final SaveUserAccountJob saveUserAccountJob,
                                     final String username, final String password) {
        this.accountBrokerJob = accountBrokerJob;
        this.saveUserAccountJob = saveUserAccountJob;
        this.username = username;
        this.password = password;
    }

    @Override
    public JobResult<UserAccount> execute() {
        final JSONObject body = new JSONObject();
        try {
            // A null username or password makes JSONObject.put drop that key rather than fail.
            body.put("username", username).put("password", password);
        } catch (JSONException e) {
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        final JobResult<UserAccount> result = accountBrokerJob.post("account/create", body, UserAccount.class);
        if (result.hasFailed()) {
            return result;
        }
        // Saving runs only after a successful post, so only accounts the server accepted are
        // stored locally.
        final JobResult<Void> saved = saveUserAccountJob.saveUserAccount(result.getSuccess());
        if (saved.hasFailed()) {
            return new JobResult<>(null, new AccountError(900, "Unexpected error", saved.getFailure()));
        }
        // Returns the broker's result object itself, so the caller gets the same UserAccount
        // instance that was saved.
        return result;
    }

    public static class Factory {
        private final AccountBrokerJob accountBrokerJob;
        private final SaveUserAccountJob saveUserAccountJob;

        public Factory(final AccountBrokerJob accountBrokerJob, final SaveUserAccountJob saveUserAccountJob) {
            this.accountBrokerJob = accountBrokerJob;
            this.saveUserAccountJob = saveUserAccountJob;
        }

        /**
         * Each create makes a new use case holding the shared jobs and the given credentials in
         * plain fields until it is executed.
         */
        public CreateUserAccountUseCase create(final String username, final String password) {
            return new CreateUserAccountUseCase(accountBrokerJob, saveUserAccountJob, username, password);
        }
    }
}
