/*
 * Links a smart card to the logged-in account through the ETA associate endpoint and returns the
 * account's full token list from the reply. Checks run in this order: entitlement, non-empty
 * inventory control number, login status and login state. The card number is then serialised and
 * posted, and the reply is parsed into AccountTokens. After a successful call, a stored barcode
 * token is brought in line with the new list. Its travel eligibility is refreshed from the first
 * BARCODE token, or it is deleted when no BARCODE token remains. Every failure returns a JobResult
 * with a null value and an error.
 */
package com.belsavik.justride.sdk.jobs.abt;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.abt.AccountBasedTicketingError;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.abt.AssociateSmartCardRequest;
import com.belsavik.justride.sdk.internal.models.abt.GetAllAccountTokensResponse;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.HttpErrorMapper;
import com.belsavik.justride.sdk.jobs.network.eta.ETAEndpoint;
import com.belsavik.justride.sdk.jobs.network.eta.ETAHttpJob;
import com.belsavik.justride.sdk.models.abt.AccountToken;
import com.belsavik.justride.sdk.models.account.LoginStatus;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Associates a smart card, given by its inventory control number, with the logged in Account and
 * returns all tokens associated with the Account.
 */
public class AssociateSmartCardUseCase {

    private final GetLoginStatusUseCase getLoginStatusUseCase;
    private final ETAHttpJob etaHttpJob;
    private final JsonConverter jsonConverter;
    private final BarcodeTokenStorage barcodeTokenStorage;
    private final ApiEntitlements apiEntitlements;
    private final AccountTokenListFactory accountTokenListFactory;

    public AssociateSmartCardUseCase(
            GetLoginStatusUseCase getLoginStatusUseCase,
            ETAHttpJob etaHttpJob,
            JsonConverter jsonConverter,
            BarcodeTokenStorage barcodeTokenStorage,
            ApiEntitlements apiEntitlements,
            AccountTokenListFactory accountTokenListFactory) {

        this.getLoginStatusUseCase = getLoginStatusUseCase;
        this.etaHttpJob = etaHttpJob;
        this.jsonConverter = jsonConverter;
        this.barcodeTokenStorage = barcodeTokenStorage;
        this.apiEntitlements = apiEntitlements;
        this.accountTokenListFactory = accountTokenListFactory;
    }
    
    /**
     * Wraps a code and an optional cause in an AccountBasedTicketingError with a fixed pointer to
     * the error docs, and returns it as a failed result.
     */
    private JobResult<List<AccountToken>> notifyError(Integer errorCode, Error error) {
        AccountBasedTicketingError accountBasedTicketingError =
                new AccountBasedTicketingError(errorCode,
                        "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.",
                        error);
        return new JobResult<>(
                null,
                accountBasedTicketingError);
    }

    private JobResult<List<AccountToken>> notifyError(Integer errorCode) {
        return notifyError(errorCode, null);
    }

    /**
     * Translates the server codes SMARTCARD_ALREADY_ASSOCIATED and NO_TOKEN_FOR_ICN into their
     * ticketing error codes under the "abt" domain. Other errors are left to HttpErrorMapper's
     * default handling.
     */
    private JobResult<List<AccountToken>> notifyUnderlyingNetworkError(Error error) {

        HttpErrorMapper httpErrorMapper =
                new HttpErrorMapper.Builder("abt")
                        .addErrorMapping(
                                "SMARTCARD_ALREADY_ASSOCIATED",
                                AccountBasedTicketingError.CODE_SMART_ALREADY_ASSOCIATED)
                        .addErrorMapping(
                                "NO_TOKEN_FOR_ICN",
                                AccountBasedTicketingError.CODE_SMART_CARD_DOES_NOT_EXIST)
                        .build();

        Error accountBasedTicketingError = httpErrorMapper.mapError(error);

        return new JobResult<>(null, accountBasedTicketingError);
    }

    /**
     * Code 900 groups failures that are not specific to ticketing: login lookup, JSON conversion
     * and storage errors.
     */
    private JobResult<List<AccountToken>> notifyUnexpectedError(Error error) {
        return notifyError(900, error);
    }

    public JobResult<List<AccountToken>> associateSmartCard(String inventoryControlNumber) {

        // The entitlement check comes first, so no login lookup or network call happens for an
        // unentitled SDK.
        if (!apiEntitlements.hasAccountBasedTicketing()) {
            return notifyError(
                    AccountBasedTicketingError.CODE_ACCOUNT_BASED_TICKETING_ENTITLEMENT_REQUIRED);
        }

        // Rejects null or empty card numbers before any network or login work.
        if (StringUtils.isEmpty(inventoryControlNumber)) {
            return notifyError(AccountBasedTicketingError.CODE_INVENTORY_CONTROL_NUMBER_IS_EMPTY);
        }

        JobResult<LoginStatus> loginStatusJobResult = getLoginStatusUseCase.execute();
        if (loginStatusJobResult.hasFailed()) {
            return notifyUnexpectedError(loginStatusJobResult.getFailure());
        }

        LoginStatus loginStatus = loginStatusJobResult.getSuccess();
        // The account id needed for the request comes from this login status, so a logged-out user
        // stops here.
        if (!loginStatus.isLoggedIn()) {
            return notifyError(AccountBasedTicketingError.CODE_USER_NOT_LOGGED_IN);
        }

        AssociateSmartCardRequest associateDeviceModel =
                new AssociateSmartCardRequest(inventoryControlNumber);

        String smartCardRequestBody;
        try {
            smartCardRequestBody = jsonConverter.convert(associateDeviceModel);
        } catch (JSONException e) {
            return notifyUnexpectedError(new JsonError(e.getLocalizedMessage()));
        }

        // Posts the serialised card number to the account's ASSOCIATE_SMART_CARD endpoint; HTTP
        // and network failures go through the mapper above.
        JobResult<HttpResponse> enrolDeviceJobResult = etaHttpJob.makeRequest(
                ETAEndpoint.ASSOCIATE_SMART_CARD,
                loginStatus.getUserAccount().getAccountId(),
                smartCardRequestBody);

        if (enrolDeviceJobResult.hasFailed()) {
            return notifyUnderlyingNetworkError(enrolDeviceJobResult.getFailure());
        }

        byte[] networkResponse = enrolDeviceJobResult.getSuccess().getResponseBody();

        // The body is decoded as UTF-8 before parsing, because the converter takes a string.
        String networkResponseBodyString = new String(networkResponse, StandardCharsets.UTF_8);

        GetAllAccountTokensResponse getAllAccountTokensResponse;
        try {
            getAllAccountTokensResponse = jsonConverter.convert(
                    networkResponseBodyString,
                    GetAllAccountTokensResponse.class);
        } catch (JSONException e) {
            return notifyUnexpectedError(new JsonError(e.getLocalizedMessage()));
        }

        // The reply has the same shape as a get-all-tokens response, so the shared list factory
        // produces the returned tokens.
        List<AccountToken> accountTokens = accountTokenListFactory.create(getAllAccountTokensResponse);

        JobResult<JSONObject> barcodeTokenJobResult = barcodeTokenStorage.getBarcodeTokenJson();
        // Syncing happens only when a barcode token is already stored and could be read; otherwise
        // storage is left untouched.
        if (!barcodeTokenJobResult.hasFailed() && barcodeTokenJobResult.getSuccess() != null) {
            AccountToken barcodeTokenAfterCall = null;

            // Takes the first token whose media type is exactly "BARCODE"; any later ones are
            // ignored.
            for (AccountToken tokenAfterCall : accountTokens) {
                if (tokenAfterCall.getMediaType().equals("BARCODE")) {
                    barcodeTokenAfterCall = tokenAfterCall;
                    break;
                }
            }

            if (barcodeTokenAfterCall != null) {
                try {
                    JSONObject updatedBarcodeTokenJson = barcodeTokenJobResult.getSuccess();
                    // Only travelEligibility is overwritten; the rest of the stored JSON is
                    // written back as it was.
                    updatedBarcodeTokenJson.put(
                            "travelEligibility", barcodeTokenAfterCall.getTravelEligibility());
                    barcodeTokenStorage.setBarcodeToken(updatedBarcodeTokenJson.toString());
                } catch (JSONException e) {
                    return notifyUnexpectedError(new JsonError(e.getLocalizedMessage()));
                }
            } else {
                // The account no longer has a barcode token, so the local copy is removed.
                barcodeTokenStorage.deleteBarcodeToken();
            }
        }

        // The token list is returned even if the barcode storage write or delete did not succeed,
        // because their results are not inspected.
        return new JobResult<>(accountTokens, null);

    }
}
