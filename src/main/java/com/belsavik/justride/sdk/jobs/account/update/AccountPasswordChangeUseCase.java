/*
 * Posts the old and new passwords as JSON to the password change endpoint. The broker's response
 * text is dropped, and only its failure is returned.
 */
package com.belsavik.justride.sdk.jobs.account.update;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the signed-in account's password; the backend checks the old one.
 */
public class AccountPasswordChangeUseCase {

    private final AccountBrokerJob accountBrokerJob;

    public AccountPasswordChangeUseCase(final AccountBrokerJob accountBrokerJob) {
        this.accountBrokerJob = accountBrokerJob;
    }

    /**
     * Takes both passwords on each call rather than at construction, unlike the use cases built by
     * a Factory.
     */
    public JobResult<Void> execute(final String oldPassword, final String newPassword) {
        final JSONObject body = new JSONObject();
        try {
            body.put("oldPassword", oldPassword).put("newPassword", newPassword);
        } catch (JSONException e) {
            // A JSON failure yields code 900 and skips the request.
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        // A null failure means the broker accepted the change.
        return new JobResult<>(null, accountBrokerJob.post("account/password/change", body).getFailure());
    }
}
