/*
 * Checks the login status first, then posts a JSON request for account history to the broker and
 * returns the raw response string. A failed status check or a signed-out state stops before any
 * network call. The account id in the request body comes from the stored user account.
 */
package com.belsavik.justride.sdk.jobs.account.get;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.models.account.LoginStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One page of the signed-in account's history (purchases, refunds, top-ups) as the backend's JSON:
 * at most resultCount items after the cursor, between the dates when they are given.
 */
public class GetAccountHistoryUseCase {

    private final AccountBrokerJob accountBrokerJob;
    private final GetLoginStatusUseCase getLoginStatusUseCase;

    public GetAccountHistoryUseCase(final AccountBrokerJob accountBrokerJob, final GetLoginStatusUseCase getLoginStatusUseCase) {
        this.accountBrokerJob = accountBrokerJob;
        this.getLoginStatusUseCase = getLoginStatusUseCase;
    }

    public JobResult<String> getAccountHistory(final int resultCount, final String cursor,
                                               final Date minimumDate, final Date maximumDate) {
        final JobResult<LoginStatus> loginStatus = getLoginStatusUseCase.execute();
        if (loginStatus.hasFailed()) {
            return new JobResult<>(null, loginStatus.getFailure());
        }
        if (!loginStatus.getSuccess().isLoggedIn()) {
            // Being signed out is reported as an error here, not as an empty history.
            return new JobResult<>(null, new AccountError(AccountError.CODE_NOT_LOGGED_IN, "No account is signed in"));
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("accountId", loginStatus.getSuccess().getUserAccount().getAccountId());
            body.put("resultCount", resultCount);
            // putOpt leaves the key out when cursor is null, so a null cursor sends no cursor key
            // at all.
            body.putOpt("cursor", cursor);
            if (minimumDate != null) {
                // Dates are sent as epoch milliseconds; a null date leaves its key out, so that
                // bound is not sent.
                body.put("minimumDate", minimumDate.getTime());
            }
            if (maximumDate != null) {
                body.put("maximumDate", maximumDate.getTime());
            }
        } catch (JSONException e) {
            // A JSON failure becomes an account error with code 900 and the exception's message,
            // and no request is made.
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        return accountBrokerJob.post("account/history", body);
    }
}
