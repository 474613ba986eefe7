/*
 * Posts a stored-value top-up to the FOrc TOP_UP endpoint and returns the parsed response.
 * topUpStoredValueAccount serialises the request to JSON and sends it with the account id and the
 * last known location to a path ending in brandId. It then parses the response body into a
 * TopUpStoredValueResponse. A failed request becomes CODE_FAILED_MAKING_PAYMENT wrapping the
 * cause. A JSONException from either serialising or parsing becomes a bare JsonError without a
 * PurchaseError around it.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpStoredValueRequest;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpStoredValueResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

public class PerformTopUpJob {

    private final PlatformGeolocationService platformGeolocationService;
    private final JsonConverter jsonConverter;
    private final FOrcHttpJob fOrcHttpJob;
    private final String brandId;

    public PerformTopUpJob(
            PlatformGeolocationService platformGeolocationService,
            JsonConverter jsonConverter,
            FOrcHttpJob fOrcHttpJob,
            String brandId) {
        this.platformGeolocationService = platformGeolocationService;
        this.jsonConverter = jsonConverter;
        this.fOrcHttpJob = fOrcHttpJob;
        this.brandId = brandId;
    }

    public JobResult<TopUpStoredValueResponse> topUpStoredValueAccount(
            final String accountId,
            final TopUpStoredValueRequest topUpStoredValueRequest) {
        try {

            // Serialisation sits inside the try, so a JSONException here returns the same kind of
            // JsonError as a parse failure.
            final String requestBodyAsString = jsonConverter.convert(topUpStoredValueRequest);

            final FOrcEndpoint endpoint = FOrcEndpoint.TOP_UP;

            // The path here is only the endpoint path plus "/" and brandId; the account id is
            // passed as a separate argument. The location is whatever was last recorded when this
            // call runs.
            final JobResult<HttpResponse> postRequestFTopUpResult = fOrcHttpJob.makeRequest(
                    endpoint.getHttpMethod(),
                    endpoint.getPath() + "/" + brandId,
                    requestBodyAsString,
                    accountId,
                    platformGeolocationService.getLastKnownLocation()
            );

            // A failed request is wrapped with CODE_FAILED_MAKING_PAYMENT and keeps the original
            // error as its cause.
            if (postRequestFTopUpResult.hasFailed()) {
                final PurchaseError error = new PurchaseError(
                        PurchaseError.CODE_FAILED_MAKING_PAYMENT,
                        "Failed making payment",
                        postRequestFTopUpResult.getFailure()
                );
                return new JobResult<>(null, error);
            }

            if (postRequestFTopUpResult.hasFailed()) {
                return new JobResult<>(null, postRequestFTopUpResult.getFailure());
            }

            final HttpResponse httpResponse = postRequestFTopUpResult.getSuccess();
            final byte[] body = httpResponse.getResponseBody();
            // The response bytes are decoded as UTF-8 before parsing.
            final String bodyAsString = new String(body, StandardCharsets.UTF_8);
            final TopUpStoredValueResponse fOrcTopUpStoredValueResponse = jsonConverter.convert(
                    bodyAsString,
                    TopUpStoredValueResponse.class
            );

            return new JobResult<>(
                    fOrcTopUpStoredValueResponse,
                    null
            );
        } catch (JSONException e) {
            // Only the exception message is kept. Unlike request failures, this error is returned
            // without a PurchaseError code.
            final Error error = new JsonError(e.getMessage());
            return new JobResult<>(null, error);
        }
    }
}
