/*
 * Builds a login request from an external token and the remember-me flag. It hands the request to
 * AccountLoginUseCase.login with the external login endpoint, so broker failures, saving of the
 * returned account and save errors behave exactly as in the password login. Instances come from
 * the Factory, one per token.
 */
package com.belsavik.justride.sdk.jobs.account.login;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.jobs.account.save.SaveUserAccountJob;
import com.belsavik.justride.sdk.models.account.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with a token that another sign-in service issued for the user.
 */
public class ExternalAccountLoginUseCase implements UseCase<LoginResponse> {

    private final AccountBrokerJob accountBrokerJob;
    private final SaveUserAccountJob saveUserAccountJob;
    private final String token;
    private final boolean rememberMe;

    /**
     * Private: instances are created only through the Factory.
     */
    private ExternalAccountLoginUseCase(final AccountBrokerJob accountBrokerJob, final SaveUserAccountJob saveUserAccountJob,
                                        final String token, final boolean rememberMe) {
        this.accountBrokerJob = accountBrokerJob;
        this.saveUserAccountJob = saveUserAccountJob;
        this.token = token;
        this.rememberMe = rememberMe;
    }

    @Override
    public JobResult<LoginResponse> execute() {
        final JSONObject body = new JSONObject();
        try {
            // A JSON failure while filling the body returns code 900 without calling the broker.
            body.put("externalToken", token).put("rememberMe", rememberMe);
        } catch (JSONException e) {
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        // The helper saves the account only on a SUCCESS result that carries a user account.
        return AccountLoginUseCase.login(accountBrokerJob, saveUserAccountJob, "account/login/external", body);
    }

    /**
     * Keeps the broker and save jobs, so each token needs only a call to create.
     */
    public static class Factory {
        private final AccountBrokerJob accountBrokerJob;
        private final SaveUserAccountJob saveUserAccountJob;

        public Factory(final AccountBrokerJob accountBrokerJob, final SaveUserAccountJob saveUserAccountJob) {
            this.accountBrokerJob = accountBrokerJob;
            this.saveUserAccountJob = saveUserAccountJob;
        }

        public ExternalAccountLoginUseCase create(final String token, final boolean rememberMe) {
            return new ExternalAccountLoginUseCase(accountBrokerJob, saveUserAccountJob, token, rememberMe);
        }
    }
}
