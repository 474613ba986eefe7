/*
 * Fetches the logged-in user's account tokens from the GET_TOKENS endpoint and turns the JSON
 * reply into a list of AccountToken objects. getAllAccountTokens runs a fixed chain of steps:
 * entitlement check, login lookup, HTTP request, JSON parse, list creation. It stops at the first
 * failure and returns a JobResult with a null success and an AccountBasedTicketingError. The
 * private notifyError overloads build that error and attach any underlying Error from a
 * collaborator as its cause.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.abt.GetAllAccountTokensResponse;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.eta.ETAEndpoint;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.models.abt.AccountToken;
import com.belsavik.justride.sdk.models.account.LoginStatus;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;

/**
 * An {@link GetAllAccountTokensUseCase} is responsible for getting a list of the user's
 * AccountTokens from the backend.
 * <p>
 * The request may fail because of missing entitlements, the user not being logged in, network
 * errors or an unparseable response.
 */
public class GetAllAccountTokensUseCase {

    /**
     * Consulted before the request because the endpoint needs the logged-in user's account ID.
     */
    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final ETAHttpJob etaHttpJob;
    private final JsonConverter jsonConverter;
    private final ApiEntitlements apiEntitlements;
    /**
     * Used only in the last step, after parsing has succeeded.
     */
    private final AccountTokenListFactory accountTokenListFactory;

    GetAllAccountTokensUseCase(
            final GetLoginStatusUseCase getLoginStatusUseCase,
            final ETAHttpJob etaHttpJob,
            final JsonConverter jsonConverter,
            final ApiEntitlements apiEntitlements,
            final AccountTokenListFactory accountTokenListFactory) {
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.etaHttpJob = etaHttpJob;
        this.jsonConverter = jsonConverter;
        this.apiEntitlements = apiEntitlements;
        this.accountTokenListFactory = accountTokenListFactory;
    }

    /**
     * Used for failures found by this class's own checks, which have no underlying cause.
     */
    private JobResult<List<AccountToken>> notifyError(final Integer code) {
        return notifyError(code, null);
    }

    /**
     * Wraps a failure from etaHttpJob under code 200 and keeps the original Error as the cause.
     */
    private JobResult<List<AccountToken>> notifyUnderlyingNetworkError(final Error error) {
        return notifyError(200, error);
    }

    /**
     * Wraps failures from the login lookup or JSON conversion under code 900.
     */
    private JobResult<List<AccountToken>> notifyUnexpectedError(final Error error) {
        return notifyError(900, error);
    }

    /**
     * This Use Case retrieves a list of the user's AccountTokens.
     *
     * @return the list of the user's {@link AccountToken}s, or an {@link AccountBasedTicketingError} if
     * there has been an error
     */
    public JobResult<List<AccountToken>> getAllAccountTokens() {
        // Validate entitlements
        if (!apiEntitlements.hasAccountBasedTicketing()) {
            // Entitlement is checked first, so without it neither the login lookup nor the network
            // call runs.
            return notifyError(
                    AccountBasedTicketingError.CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED);
        }
        // Check the user is logged in
        final JobResult<LoginStatus> loginStatusResult = getLoginStatusUseCase.execute();
        // A failed lookup is different from a logged-out user: it is reported under code 900 with
        // the lookup's error attached.
        if (loginStatusResult.hasFailed()) {
            return notifyUnexpectedError(loginStatusResult.getFailure());
        }
        final LoginStatus loginStatus = loginStatusResult.getSuccess();
        // getUserAccount is read below only once the user is known to be logged in.
        if (!loginStatus.isLoggedIn()) {
            return notifyError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN);
        }
        // Do the request
        final JobResult<HttpResponse> httpResponseJobResult = etaHttpJob.makeRequest(
                ETAEndpoint.GET_TOKENS, loginStatus.getUserAccount().getAccountId(), "");
        // Any failure from the HTTP job ends the call here, before the body is read.
        if (httpResponseJobResult.hasFailed()) {
            return notifyUnderlyingNetworkError(httpResponseJobResult.getFailure());
        }
        // Parse the JSON
        final byte[] responseBody = httpResponseJobResult.getSuccess().getResponseBody();
        // The body bytes are decoded as UTF-8 before conversion.
        final String json = new String(responseBody, StandardCharsets.UTF_8);
        final GetAllAccountTokensResponse response;
        try {
            response = jsonConverter.convert(
                    json, GetAllAccountTokensResponse.class);
        } catch (JSONException e) {
            // Only JSONException is caught here; its message goes into a JsonError, reported under
            // code 900.
            return notifyUnexpectedError(new JsonError(e.getLocalizedMessage()));
        }
        // Create the response
        final List<AccountToken> tokens = accountTokenListFactory.create(response);
        // On success the failure slot is null.
        return new JobResult<>(tokens, null);
    }

    /**
     * Every failure path ends here: the code, a fixed help text and the optional cause go into one
     * AccountBasedTicketingError, returned with a null success.
     */
    private JobResult<List<AccountToken>> notifyError(final Integer code, final Error underlyingError) {
        final Error error = new AccountBasedTicketingError(
                code,
                "See the 'Handling Errors from the SDK' page " +
                "(https://docs.example/wiki/spaces/SDK/pages/57455398) " +
                "for information about this error.",
                underlyingError
        );
        return new JobResult<>(null, error);
    }
}
