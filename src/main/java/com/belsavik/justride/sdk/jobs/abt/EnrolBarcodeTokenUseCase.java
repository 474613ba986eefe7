/*
 * Enrols the logged-in account in the barcode token scheme through the ETA ENROL_BARCODE endpoint.
 * It stores the raw reply in BarcodeTokenStorage and returns it as a public BarcodeToken. Checks
 * run in this order: entitlement, login status, login state, the request, a non-empty reply,
 * storage and parsing. Each failure returns a JobResult with a null value. Server codes for an
 * existing enrolment or a missing scheme are mapped to dedicated ticketing errors.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.HttpErrorMapper;
import com.belsavik.justride.sdk.jobs.network.eta.ETAEndpoint;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.models.abt.BarcodeToken;
import com.belsavik.justride.sdk.models.account.LoginStatus;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * Enrols the user in the Barcode tickets token scheme and store the details for later retrieval.
 */
public class EnrolBarcodeTokenUseCase {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final ETAHttpJob etaHttpJob;
    private final BarcodeTokenStorage barcodeTokenStorage;
    private final JsonConverter jsonConverter;
    private final BarcodeTokenFactory barcodeTokenFactory;
    private final ApiEntitlements apiEntitlements;

    public EnrolBarcodeTokenUseCase(
            GetLoginStatusUseCase getLoginStatusUseCase,
            ETAHttpJob etaHttpJob,
            BarcodeTokenStorage barcodeTokenStorage,
            JsonConverter jsonConverter,
            BarcodeTokenFactory barcodeTokenFactory,
            ApiEntitlements apiEntitlements) {

        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.etaHttpJob = etaHttpJob;
        this.barcodeTokenStorage = barcodeTokenStorage;
        this.jsonConverter = jsonConverter;
        this.barcodeTokenFactory = barcodeTokenFactory;
        this.apiEntitlements = apiEntitlements;
    }

    /**
     * Builds a failed result from an AccountBasedTicketingError carrying the code, a fixed docs
     * message and an optional cause.
     */
    private JobResult<BarcodeToken> notifyError(Integer errorCode, Error error) {
        AccountBasedTicketingError accountBasedTicketingError =
                new AccountBasedTicketingError(errorCode,
                        "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                        error);
        return new JobResult<>(
                null,
                accountBasedTicketingError);
    }

    /**
     * Maps BARCODE_ALREADY_ENROLLED and NO_BARCODE_SCHEME to their ticketing error codes under the
     * "abt" domain. Other errors fall to HttpErrorMapper's default mapping.
     */
    private JobResult<BarcodeToken> notifyUnderlyingNetworkError(Error error) {

        HttpErrorMapper httpErrorMapper =
                new HttpErrorMapper.Builder("abt")
                        .addErrorMapping(
                                "BARCODE_ALREADY_ENROLLED",
                                AccountBasedTicketingError
                                        .CODE_USER_ALREADY_ENROLLED_IN_BARCODE_TOKEN_SCHEME)
                        .addErrorMapping(
                                "NO_BARCODE_SCHEME",
                                AccountBasedTicketingError
                                        .CODE_NO_BARCODE_SCHEME)
                        .build();

        Error accountBasedTicketingError = httpErrorMapper.mapError(error);

        return new JobResult<>(null, accountBasedTicketingError);
    }

    /**
     * Code 900 marks failures from login lookup or storage rather than from the enrolment itself.
     */
    private JobResult<BarcodeToken> notifyUnexpectedError(Error error) {
        return notifyError(900, error);
    }

    private JobResult<BarcodeToken> notifyError(Integer errorCode) {
        return notifyError(errorCode, null);
    }

    /**
     * On success, the JSON saved in storage is exactly the body that was parsed into the returned
     * token.
     */
    public JobResult<BarcodeToken> enrolBarcodeToken() {

        if (!apiEntitlements.hasAccountBasedTicketing()) {
            return notifyError(
                    AccountBasedTicketingError.CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED);
        }

        JobResult<LoginStatus> loginStatusJobResult = getLoginStatusUseCase.execute();
        if (loginStatusJobResult.hasFailed()) {
            return notifyUnexpectedError(loginStatusJobResult.getFailure());
        }
        LoginStatus loginStatus = loginStatusJobResult.getSuccess();

        if (!loginStatus.isLoggedIn()) {
            return notifyError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN);
        }

        // The endpoint needs no parameters, so an empty JSON object is sent as the body, with the
        // account id from the login status.
        JobResult<HttpResponse> enrolDeviceJobResult = etaHttpJob.makeRequest(
                ETAEndpoint.ENROL_BARCODE,
                loginStatus.getUserAccount().getAccountId(),
                "{}");
        if (enrolDeviceJobResult.hasFailed()) {
            return notifyUnderlyingNetworkError(enrolDeviceJobResult.getFailure());
        }

        byte[] responseBytes = enrolDeviceJobResult.getSuccess().getResponseBody();

        String responseBody = new String(responseBytes, StandardCharsets.UTF_8);

        // An empty body stops here, before anything is written to storage.
        if (StringUtils.isEmpty(responseBody)) {
            return notifyError(AccountBasedTicketingError.CODE_EMPTY_RESPONSE_FROM_NETWORK);
        }

        // The raw body is stored before it is parsed. A body that later fails to parse is
        // therefore already in storage when the error is returned.
        JobResult<Void> setBarcodeTokenJobResult =
                barcodeTokenStorage.setBarcodeToken(responseBody);
        if (setBarcodeTokenJobResult.hasFailed()) {
            return notifyUnexpectedError(setBarcodeTokenJobResult.getFailure());
        }

        BarcodeTokenInternal barcodeTokenInternal;
        try {
            barcodeTokenInternal =
                    jsonConverter.convert(responseBody, BarcodeTokenInternal.class);
        } catch (JSONException e) {
            // This path returns a plain JsonError, not one wrapped in an
            // AccountBasedTicketingError with code 900.
            JsonError error = new JsonError(e.getMessage());
            return new JobResult<>(null, error);
        }
        BarcodeToken barcodeToken = barcodeTokenFactory.create(barcodeTokenInternal);

        return new JobResult<>(barcodeToken, null);
    }
}
