/*
 * Fetches the payment options for an account, scoped to a brand, an optional sub-brand and a
 * purchase amount. execute builds the request path and a single query parameter, sends them
 * through the injected HTTP job, decodes the body as UTF-8 JSON and returns the parsed items.
 * Failures come back inside the JobResult rather than as thrown exceptions. A transport failure is
 * wrapped in a PurchaseError, and a JSON parse failure becomes a JsonError.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentInstrumentsResponse;
import com.belsavik.justride.sdk.internal.models.purchase.PaymentOption;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetPaymentOptionsJob {

    private final FOrcHttpJob forcHttpJob;
    private final String brandId;
    private final JsonConverter jsonConverter;

    public GetPaymentOptionsJob(
            final JsonConverter jsonConverter,
            final FOrcHttpJob forcHttpJob,
            final String brandId) {
        this.forcHttpJob = forcHttpJob;
        this.brandId = brandId;
        this.jsonConverter = jsonConverter;
    }

    /**
     * When StringUtils.isEmpty reports the sub-brand empty, the configured brand is used alone.
     * Otherwise the two are joined with a hyphen, so brand "abc" and sub-brand "x" give "abc-x".
     */
    private String createFullBrandId(final String brandId, final String subBrandId) {
        return StringUtils.isEmpty(subBrandId) ? brandId : brandId + "-" + subBrandId;
    }

    private String getPath(
            final FOrcEndpoint endpoint, final String accountId, final String subBrandId) {
        // Joins the endpoint path, the full brand id and the account id with slashes. For example,
        // endpoint path P, brand "abc-x" and account "42" give "P/abc-x/42".
        return endpoint.getPath() + "/" + createFullBrandId(brandId, subBrandId) + "/" + accountId;
    }

    /**
     * Keeps the network error as the cause of the PurchaseError, so the caller can still reach the
     * original failure.
     */
    private JobResult<List<PaymentOption>> notifyHttpError(final com.belsavik.justride.sdk.error.Error error) {
        final PurchaseError purchaseError = new PurchaseError(
                200,
                "Underlying network error.",
                error);
        return new JobResult<>(null, purchaseError);
    }

    public JobResult<List<PaymentOption>> execute(String subBrandId, String accountId, Integer amount) {
        final FOrcEndpoint endpoint = FOrcEndpoint.PAYMENT_INSTRUMENTS;
        // The amount is sent as the single totalPurchaseAmount query parameter. String.valueOf
        // turns a null amount into the text "null" instead of throwing.
        Map<String, String> queryParams = Collections
                .singletonMap("totalPurchaseAmount", String.valueOf(amount));
        final JobResult<HttpResponse> httpJobResult = forcHttpJob.makeRequest(
                endpoint.getHttpMethod(),
                getPath(endpoint, accountId, subBrandId),
                queryParams);

        if (httpJobResult.hasFailed()) {
            return notifyHttpError(httpJobResult.getFailure());
        }

        // The body bytes are decoded as UTF-8 before parsing.
        byte[] rawResponseBody = httpJobResult.getSuccess().getResponseBody();
        String responseJsonString = new String(rawResponseBody, StandardCharsets.UTF_8);

        try {
            PaymentInstrumentsResponse paymentInstrumentsResponse = jsonConverter
                    .convert(responseJsonString, PaymentInstrumentsResponse.class);
            return new JobResult<>(paymentInstrumentsResponse.getItems(), null);
        } catch (JSONException ex) {
            JsonError jsonError = new JsonError(ex.getMessage());
            return new JobResult<>(null, jsonError);
        }
    }
}
