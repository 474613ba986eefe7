/*
 * Retrieves the saved, tokenized cards of the account used for payments. execute runs in a fixed
 * order: it checks that the SDK purchase mode is available, resolves the payment account id,
 * requests the tokenized-cards endpoint for the configured brand and that account, then parses the
 * JSON body. Each failing step stops the chain and returns a JobResult holding a PurchaseError.
 * Account-lookup and parse failures share one wrapper, while transport failures use another. On
 * success, only the cards of the first payment option are returned.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentInstrumentsResponse;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.models.purchase.Card;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class GetSavedCardsUseCase implements UseCase<List<Card>> {

    private final PurchaseModes purchaseModes;
    private final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob;
    private final JsonConverter jsonConverter;
    private final FOrcHttpJob fOrcHttpJob;
    private final String brandId;

    public GetSavedCardsUseCase(
            final PurchaseModes purchaseModes,
            final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob,
            final JsonConverter jsonConverter,
            final FOrcHttpJob fOrcHttpJob,
            final String brandId) {
        this.purchaseModes = purchaseModes;
        this.getAccountIdForPaymentsJob = getAccountIdForPaymentsJob;
        this.jsonConverter = jsonConverter;
        this.fOrcHttpJob = fOrcHttpJob;
        this.brandId = brandId;
    }

    /**
     * Uses the brand id alone with no sub-brand suffix, joining the endpoint path, brand id and
     * account id with slashes.
     */
    private String getPath(final FOrcEndpoint endpoint, final String accountId) {
        return endpoint.getPath() + "/" + brandId + "/" + accountId;
    }

    /**
     * Builds a PurchaseError with no cause; only the purchase-mode check uses it.
     */
    private JobResult<List<Card>> notifyError(
            final Integer errorCode,
            final String errorMessage) {
        final PurchaseError purchaseError = new PurchaseError(errorCode, errorMessage);
        return new JobResult<>(null, purchaseError);
    }

    /**
     * Keeps the network failure as the cause under its own code, so callers can tell transport
     * problems apart from lookup or parse failures.
     */
    private JobResult<List<Card>> notifyHttpError(final com.belsavik.justride.sdk.error.Error error) {
        final PurchaseError purchaseError = new PurchaseError(
                200,
                "Underlying network error.",
                error);
        return new JobResult<>(null, purchaseError);
    }

    /**
     * Shared by the account-id lookup and the JSON parse failures, with the original error kept as
     * the cause.
     */
    private JobResult<List<Card>> notifyUnexpectedError(final com.belsavik.justride.sdk.error.Error error) {
        final PurchaseError purchaseError = new PurchaseError(
                900,
                "Unexpected error",
                error);
        return new JobResult<>(null, purchaseError);
    }

    @Override
    public JobResult<List<Card>> execute() {
        // This check comes first, so no account lookup or network request happens when the SDK
        // purchase mode is unavailable.
        if (!purchaseModes.isSDKPurchaseModeAvailable()) {
            return notifyError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND,
                    "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error.");
        }
        // The account id is part of the request path, so this lookup must succeed before any HTTP
        // call is made.
        final JobResult<String> accountIdForPayments = getAccountIdForPaymentsJob.getAccountIdForPayments();

        if (accountIdForPayments.hasFailed()) {
            return notifyUnexpectedError(accountIdForPayments.getFailure());
        }

        final String accountId = accountIdForPayments.getSuccess();
        final FOrcEndpoint endpoint = FOrcEndpoint.TOKENIZED_CARDS;
        final JobResult<HttpResponse> httpJobResult = fOrcHttpJob.makeRequest(
                endpoint.getHttpMethod(),
                getPath(endpoint, accountId));

        if (httpJobResult.hasFailed()) {
            return notifyHttpError(httpJobResult.getFailure());
        }

        byte[] rawResponseBody = httpJobResult.getSuccess().getResponseBody();
        String responseJsonString = new String(rawResponseBody, StandardCharsets.UTF_8);

        final PaymentInstrumentsResponse paymentInstrumentsResponse;

        try {
            paymentInstrumentsResponse = jsonConverter
                    .convert(responseJsonString, PaymentInstrumentsResponse.class);
        } catch (JSONException ex) {
            // A malformed body becomes a JsonError wrapped as an unexpected PurchaseError, rather
            // than being returned bare.
            final JsonError jsonError = new JsonError(ex.getMessage());
            return notifyUnexpectedError(jsonError);
        }

        final List<Card> cards;
        final List<PaymentOption> paymentInstruments = paymentInstrumentsResponse.getItems();

        // Only the first payment option is read, and any later options are ignored. For example,
        // items [A with cards c1, c2; B with c3] yield c1 and c2 only. An empty item list, or a
        // first option whose cards are null, gives an empty list instead.
        if (paymentInstruments.isEmpty() || paymentInstruments.get(0).getCards() == null) {
            cards = Collections.emptyList();
        } else {
            cards = paymentInstruments.get(0).getCards();
        }

        return new JobResult<>(cards, null);
    }
}
