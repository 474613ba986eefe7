/*
 * Builds a login request from the user name, password and remember-me flag, then posts it through
 * the shared static login helper, which ExternalAccountLoginUseCase also calls. The constructor is
 * private, so instances come only from the Factory, and each instance holds one set of
 * credentials. When the broker reports a successful login with a user account, the helper saves
 * that account through SaveUserAccountJob before returning the broker's response.
 */
package com.belsavik.justride.sdk.jobs.account.login;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.jobs.account.save.SaveUserAccountJob;
import com.belsavik.justride.sdk.models.account.LoginResponse;
import com.belsavik.justride.sdk.models.account.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with a user name and password. On success the account is kept on the device, so the
 * login status reads it until logout.
 */
public class AccountLoginUseCase implements UseCase<LoginResponse> {

    private final AccountBrokerJob accountBrokerJob;
    private final SaveUserAccountJob saveUserAccountJob;
    private final String username;
    private final String password;
    private final boolean rememberMe;

    private AccountLoginUseCase(final AccountBrokerJob accountBrokerJob, final SaveUserAccountJob saveUserAccountJob,
                                final String username, final String password, final boolean rememberMe) {
        this.accountBrokerJob = accountBrokerJob;
        this.saveUserAccountJob = saveUserAccountJob;
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
    }

    @Override
    public JobResult<LoginResponse> execute() {
        final JSONObject body = new JSONObject();
        try {
            // All three fields go into a single JSON body; any JSON failure ends the call with
            // code 900 before the network is touched.
            body.put("username", username).put("password", password).put("rememberMe", rememberMe);
        } catch (JSONException e) {
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        return login(accountBrokerJob, saveUserAccountJob, "account/login", body);
    }

    /**
     * Shared by both login use cases, which differ only in endpoint path and body. A broker
     * failure is returned unchanged.
     */
    static JobResult<LoginResponse> login(final AccountBrokerJob accountBrokerJob,
                                          final SaveUserAccountJob saveUserAccountJob,
                                          final String endpointPath,
                                          final JSONObject body) {
        final JobResult<LoginResponse> result = accountBrokerJob.post(endpointPath, body, LoginResponse.class);
        if (result.hasFailed()) {
            return result;
        }
        final LoginResponse response = result.getSuccess();
        // Any other login result, or a success without an account, returns the broker's response
        // with nothing saved.
        if (response.getLoginResult() == LoginResult.SUCCESS && response.getUserAccount() != null) {
            final JobResult<Void> saved = saveUserAccountJob.saveUserAccount(response.getUserAccount());
            if (saved.hasFailed()) {
                // If saving fails, the whole login reports failure with code 900 wrapping the
                // storage error, even though the broker accepted the login.
                return new JobResult<>(null, new AccountError(900, "Unexpected error", saved.getFailure()));
            }
        }
        return result;
    }

    /**
     * Holds the two shared jobs so that callers supply only the credentials for each login.
     */
    public static class Factory {
        private final AccountBrokerJob accountBrokerJob;
        private final SaveUserAccountJob saveUserAccountJob;

        public Factory(final AccountBrokerJob accountBrokerJob, final SaveUserAccountJob saveUserAccountJob) {
            this.accountBrokerJob = accountBrokerJob;
            this.saveUserAccountJob = saveUserAccountJob;
        }

        public AccountLoginUseCase create(final String username, final String password, final boolean rememberMe) {
            return new AccountLoginUseCase(accountBrokerJob, saveUserAccountJob, username, password, rememberMe);
        }
    }
}
