/*
 * Reads the stored-value balance of the logged-in account. getStoredValueInfo checks the
 * entitlement, then the login status, then requests ETAEndpoint.GET_BALANCE for the account id. It
 * parses the body into a StoredValueBalanceResponse and returns the primary pot as Money together
 * with the health status. The private helpers turn each failure into a StoredValueError:
 * entitlement and login problems get their own codes, network failures get code 200, and
 * login-lookup and JSON failures get code 900 wrapping the cause.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.storedvalue.StoredValueError;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.storedvalue.Pot;
import com.belsavik.justride.sdk.internal.models.storedvalue.StoredValueBalanceResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.eta.ETAEndpoint;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.common.Money;
import com.belsavik.justride.sdk.models.storedvalue.StoredValueInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

public class GetStoredValueInfoUseCase {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final ETAHttpJob etaHttpJob;
    private final JsonConverter jsonConverter;
    private final ApiEntitlements apiEntitlements;

    public GetStoredValueInfoUseCase(
            GetLoginStatusUseCase getLoginStatusUseCase,
            ETAHttpJob etaHttpJob,
            JsonConverter jsonConverter,
            ApiEntitlements apiEntitlements) {
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.etaHttpJob = etaHttpJob;
        this.jsonConverter = jsonConverter;
        this.apiEntitlements = apiEntitlements;
    }

    /**
     * Builds an error from a code and message with no cause. It is used for the entitlement and
     * not-logged-in cases.
     */
    private JobResult<StoredValueInfo> notifyError(
            final Integer code,
            final String message) {
        StoredValueError error = new StoredValueError(code, message);
        return new JobResult<>(null, error);
    }

    /**
     * Used only when the ETA balance request fails; the request's error is kept as the cause under
     * code 200.
     */
    private JobResult<StoredValueInfo> notifyHttpError(
            final Error error) {
        final StoredValueError value = new StoredValueError(
                200,
                "Underlying network error.",
                error
        );
        return new JobResult<>(null, value);
    }

    /**
     * Used both when the login-status lookup fails and when the balance JSON cannot be parsed. The
     * original error is wrapped under code 900.
     */
    private JobResult<StoredValueInfo> notifyUnexpectedError(
            final Error error) {
        final StoredValueError value = new StoredValueError(
                900,
                "Unexpected error",
                error
        );
        return new JobResult<>(null, value);
    }

    public JobResult<StoredValueInfo> getStoredValueInfo() {

        // The entitlement is checked before any login lookup or network call. A missing
        // entitlement is therefore reported even when nobody is logged in.
        if (!apiEntitlements.hasStoredValueAccount()) {
            return notifyError(
                    StoredValueError.CODE_STORED_VALUE_ENTITLEMENT_REQUIRED,
                    "See the 'Handling Errors from the SDK' page "
                            + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                            + "information about this error.");
        }

        // A failure of the lookup itself is reported differently from a successful lookup that
        // shows the user is logged out.
        final JobResult<LoginStatus> getLoginStatusJobResult = getLoginStatusUseCase.execute();

        if (getLoginStatusJobResult.hasFailed()) {
            return notifyUnexpectedError(getLoginStatusJobResult.getFailure());
        }

        final LoginStatus loginStatus = getLoginStatusJobResult.getSuccess();

        if (!loginStatus.isLoggedIn()) {
            return notifyError(
                    StoredValueError.CODE_NO_USER_LOGGED_IN,
                    "See the 'Handling Errors from the SDK' page "
                            + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                            + "information about this error.");
        }

        final String accountId = loginStatus.getUserAccount().getAccountId();

        // The request carries the account id, with an empty string as its final argument.
        final JobResult<HttpResponse> etaJobResult = etaHttpJob.makeRequest(
                ETAEndpoint.GET_BALANCE,
                accountId,
                ""
        );

        if (etaJobResult.hasFailed()) {
            return notifyHttpError(etaJobResult.getFailure());
        }

        final byte[] body = etaJobResult.getSuccess().getResponseBody();
        // The response bytes are decoded as UTF-8 before being handed to the JSON converter.
        final String bodyAsString = new String(body, StandardCharsets.UTF_8);

        try {
            final StoredValueBalanceResponse storedValueBalance = jsonConverter.convert(
                    bodyAsString,
                    StoredValueBalanceResponse.class
            );

            // Only the primary pot becomes the balance, and any other pots in the response are
            // ignored.
            final Pot potBalance = storedValueBalance.getPots().getPrimary();

            final Money balance = new Money(
                    potBalance.getAmount(),
                    potBalance.getCurrencyCode()
            );

            final StoredValueInfo storedValueInfo = new StoredValueInfo(
                    balance,
                    storedValueBalance.getHealthStatus()
            );

            return new JobResult<>(
                    storedValueInfo,
                    null
            );
        } catch (JSONException e) {
            return notifyUnexpectedError(new JsonError(
                    e.getMessage()
            ));
        }
    }
}
