package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.eta.ETAEndpoint;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.models.account.LoginStatus;

import java.nio.charset.StandardCharsets;

/**
 * Fetches the user's barcode token from the network and updates, replaces or deletes the stored
 * token accordingly.
 */
public class UpdateBarcodeTokenUseCase {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final ETAHttpJob etaHttpJob;
    private final BarcodeTokenStorage barcodeTokenStorage;
    private final ApiEntitlements apiEntitlements;

    public UpdateBarcodeTokenUseCase(
            final GetLoginStatusUseCase getLoginStatusUseCase,
            final ETAHttpJob etaHttpJob,
            final BarcodeTokenStorage barcodeTokenStorage,
            final ApiEntitlements apiEntitlements) {
        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.etaHttpJob = etaHttpJob;
        this.barcodeTokenStorage = barcodeTokenStorage;
        this.apiEntitlements = apiEntitlements;
    }

    /**
     * Reports a failure that has no underlying error to attach.
     */
    private JobResult<Void> notifyError(final Integer code) {
        return notifyError(code, null);
    }

    private JobResult<Void> notifyError(final Integer code, final Error underlyingError) {
        final Error error = new AccountBasedTicketingError(
                code,
                "See the 'Handling Errors from the SDK' page " +
                "(https://docs.example/wiki/spaces/SDK/pages/57455398) " +
                "for information about this error.",
                underlyingError
        );
        return new JobResult<>(null, error);
    }

    /**
     * Code 200 wraps a failure from the HTTP job and keeps it as the underlying error.
     */
    private JobResult<Void> notifyUnderlyingNetworkError(final Error error) {
        return notifyError(200, error);
    }

    /**
     * Code 900 wraps login and storage failures and keeps them as the underlying error.
     */
    private JobResult<Void> notifyUnexpectedError(final Error error) {
        return notifyError(900, error);
    }

    /**
     * This Use Case refreshes the stored barcode token if the network provides a new token. The
     * issue version of the currently stored token, if any, is sent with the request.
     *
     * @return a {@link Void} {@link JobResult} or a {@link AccountBasedTicketingError} if there is an error
     */
    public JobResult<Void> updateBarcodeToken() {
        // Validate entitlements
        if (!apiEntitlements.hasAccountBasedTicketing()) {
            // Entitlement is checked first, so without it there is no login lookup, storage read
            // or request.
            return notifyError(AccountBasedTicketingError.CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED);
        }
        // Check the user is logged in
        final JobResult<LoginStatus> loginStatusResult = getLoginStatusUseCase.execute();
        if (loginStatusResult.hasFailed()) {
            return notifyUnexpectedError(loginStatusResult.getFailure());
        }
        final LoginStatus loginStatus = loginStatusResult.getSuccess();
        if (!loginStatus.isLoggedIn()) {
            return notifyError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN);
        }
        final String additionalPathSegment;
        // The issue version is added only when storage returns a token. Otherwise the request
        // carries no query.
        final BarcodeTokenInternal existingToken = barcodeTokenStorage.getBarcodeToken().getSuccess();
        if (existingToken != null) {
            // An issue version of 7 gives "?issueVersion=7", so the server can answer 304 while
            // the stored token is still current.
            additionalPathSegment = String.format("?issueVersion=%d", existingToken.getIssueVersion());
        } else {
            additionalPathSegment = "";
        }

        // Do the request
        final JobResult<HttpResponse> httpResponseJobResult = etaHttpJob.makeRequest(
                ETAEndpoint.GET_BARCODE,
                loginStatus.getUserAccount().getAccountId(), "", additionalPathSegment);
        if (httpResponseJobResult.hasFailed()) {
            return notifyUnderlyingNetworkError(httpResponseJobResult.getFailure());
        }

        // Check if the request indicates the resource has not changed since last fetched
        // or the token has no longer any value and should be deleted
        final HttpResponse httpResponse = httpResponseJobResult.getSuccess();
        // A 204 means the token should no longer be kept, so the stored one is deleted. A failed
        // delete is reported as unexpected.
        if (httpResponse.getStatusCode() == 204) {
            final JobResult<Void> result = barcodeTokenStorage.deleteBarcodeToken();
            if (result.hasFailed()) {
                return notifyUnexpectedError(result.getFailure());
            }
            return new JobResult<>(null, null);
        }
        // A 304 means the stored token is still current, so storage is left as it is.
        if (httpResponse.getStatusCode() == 304) {
            return new JobResult<>(null, null);
        }

        // Check the response body exists
        final byte[] responseBody = httpResponse.getResponseBody();
        final String barcodeTokenJsonString = new String(responseBody, StandardCharsets.UTF_8);
        // Any other successful status with an empty body is an error, and the stored token is left
        // unchanged.
        if (StringUtils.isEmpty(barcodeTokenJsonString)) {
            return notifyError(AccountBasedTicketingError.CODE_EMPTY_RESPONSE_FROM_NETWORK);
        }

        // Store the new token
        final JobResult<Void> result = barcodeTokenStorage.setBarcodeToken(barcodeTokenJsonString);
        if (result.hasFailed()) {
            return notifyUnexpectedError(result.getFailure());
        }

        // Success carries no value. Callers read the token back from storage.
        return new JobResult<>(null, null);
    }

}
