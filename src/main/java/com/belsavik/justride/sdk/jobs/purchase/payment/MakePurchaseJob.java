/*
 * Serialises purchase requests to JSON, sends them to FORC endpoints and parses the responses. All
 * three entry points share makeForcRequest. It builds the path from the endpoint plus the brand
 * id, joined with the sub-brand when one is given, and attaches the last known location. An HTTP
 * failure becomes a failed-payment PurchaseError; an HTTP success starts a ticket sync before the
 * body is read. The V1 and V2 calls then turn a non-empty error field in the body into a
 * PurchaseError. A JSON failure while serialising or parsing becomes a JsonError.
 */
package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.helpers.StringUtils;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseRequestV2;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV1;
import com.belsavik.justride.sdk.internal.models.purchase.PurchaseResponseV2;
import com.belsavik.justride.sdk.internal.models.purchase.StoredValuePurchaseRequest;
import com.belsavik.justride.sdk.internal.models.purchase.StoredValuePurchaseResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.jobs.ticket.sync.SyncTicketsJobExecutor;
import com.belsavik.justride.sdk.platform.geolocation.PlatformGeolocationService;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * Executes purchase requests via FORC API endpoints
 */
public class MakePurchaseJob {

    /**
     * Serialises request models to JSON and parses response JSON back into model classes; both
     * directions can throw JSONException.
     */
    private final JsonConverter jsonConverter;
    private final SyncTicketsJobExecutor syncTicketsJobExecutor;
    private final FOrcHttpJob forcHttpJob;
    private final PlatformGeolocationService platformGeolocationService;
    /**
     * Base brand id prefixed to every request path.
     */
    private final String brandId;

    public MakePurchaseJob(
            final JsonConverter jsonConverter,
            final SyncTicketsJobExecutor syncTicketsJobExecutor,
            final FOrcHttpJob forcHttpJob,
            final PlatformGeolocationService platformGeolocationService,
            final String brandId) {

        this.jsonConverter = jsonConverter;
        this.syncTicketsJobExecutor = syncTicketsJobExecutor;
        this.forcHttpJob = forcHttpJob;
        this.platformGeolocationService = platformGeolocationService;
        this.brandId = brandId;
    }

    /**
     * Example: brand "abc" with sub-brand "x" gives "abc-x"; an empty sub-brand gives just "abc".
     */
    private String createFullBrandId(final String brandId, final String subBrand) {

        return StringUtils.isEmpty(subBrand) ? brandId : brandId + "-" + subBrand;
    }

    /**
     * Example: an endpoint path P with brand "abc" and sub-brand "x" becomes "P/abc-x".
     */
    private String getPath(final FOrcEndpoint endpoint, final String subBrand) {

        return endpoint.getPath() + "/" + createFullBrandId(brandId, subBrand);
    }

    /**
     * A transport failure is wrapped as CODE_FAILED_MAKING_PAYMENT, keeping the original error as
     * its cause. On any HTTP success a ticket sync runs, even if the body later reports a payment
     * error.
     */
    private JobResult<HttpResponse> makeForcRequest(
            final FOrcEndpoint endpoint,
            final String subBrandId,
            final String requestPayload) {

        JobResult<HttpResponse> responseHolder =
                forcHttpJob.makeRequest(
                        endpoint.getHttpMethod(),
                        getPath(endpoint, subBrandId),
                        requestPayload,
                        platformGeolocationService.getLastKnownLocation());

        if (responseHolder.hasFailed()) {
            Error resultError = new PurchaseError(
                    PurchaseError.CODE_FAILED_MAKING_PAYMENT,
                    "Failed making payment",
                    responseHolder.getFailure()
            );
            return new JobResult<>(null, resultError);
        } else {
            syncTicketsJobExecutor.execute();
            return responseHolder;
        }
    }

    /**
     * Only "CVV_FAIL" maps to a specific security-code error; any other code becomes the message
     * of a generic failed-payment error. Callers pass a non-empty string.
     */
    private Error notifyPaymentHttpError(final String verboseMessageCode) {

        if (verboseMessageCode.equals("CVV_FAIL")) {
            return new PurchaseError(
                    PurchaseError.CODE_SECURITY_CODE_INCORRECT,
                    "See the 'Handling Errors from the SDK' page (https://sdk-docs.example/wiki/spaces/SDK/pages/57455398) for information about this error."
            );
        } else {
            return new PurchaseError(
                    PurchaseError.CODE_FAILED_MAKING_PAYMENT,
                    verboseMessageCode
            );
        }
    }

    /**
     * Used by CompletePurchaseUseCase.executePayment. A JSONException from serialising the request
     * or parsing the response returns a JsonError instead of throwing.
     */
    JobResult<PurchaseResponseV1> purchaseV1(
            final String subBrandId,
            final PurchaseRequestV1 requestV1) {

        try {
            String requestPayload = jsonConverter.convert(requestV1);
            JobResult<HttpResponse> httpResponseHolder = makeForcRequest(FOrcEndpoint.PURCHASE_V1, subBrandId, requestPayload);

            if (httpResponseHolder.hasFailed()) {
                return new JobResult<>(null, httpResponseHolder.getFailure());
            }

            // Found a valid response, convert and return it.
            byte[] responsePayloadBytes = httpResponseHolder.getSuccess().getResponseBody();
            // The response body bytes are decoded as UTF-8 before parsing.
            String responsePayload = new String(responsePayloadBytes, StandardCharsets.UTF_8);
            PurchaseResponseV1 responseV1 = jsonConverter.convert(responsePayload, PurchaseResponseV1.class);

            // An HTTP success can still carry a rejected payment, which the response reports
            // through this error field.
            final String error = responseV1.getError();
            if (StringUtils.isNotEmpty(error)) {
                Error resultError = notifyPaymentHttpError(error);
                return new JobResult<>(null, resultError);
            } else {
                return new JobResult<>(responseV1, null);
            }
        } catch (JSONException jsonException) {
            Error resultError = new JsonError(jsonException.getMessage());
            return new JobResult<>(null, resultError);
        }
    }

    /**
     * Same flow as purchaseV1, using the V2 endpoint and the V2 request and response types.
     */
    JobResult<PurchaseResponseV2> purchaseV2(
            final String subBrandId,
            final PurchaseRequestV2 requestV2) {

        try {
            String requestPayload = jsonConverter.convert(requestV2);
            JobResult<HttpResponse> httpResponseHolder = makeForcRequest(FOrcEndpoint.PURCHASE_V2, subBrandId, requestPayload);

            if (httpResponseHolder.hasFailed()) {
                return new JobResult<>(null, httpResponseHolder.getFailure());
            }

            // Found a valid response, convert and return it.
            byte[] responsePayloadBytes = httpResponseHolder.getSuccess().getResponseBody();
            String responsePayload = new String(responsePayloadBytes, StandardCharsets.UTF_8);
            PurchaseResponseV2 responseV2 = jsonConverter.convert(responsePayload, PurchaseResponseV2.class);

            final String error = responseV2.getError();
            if (StringUtils.isNotEmpty(error)) {
                Error resultError = notifyPaymentHttpError(error);
                return new JobResult<>(null, resultError);
            } else {
                return new JobResult<>(responseV2, null);
            }

        } catch (JSONException jsonException) {
            Error resultError = new JsonError(jsonException.getMessage());
            return new JobResult<>(null, resultError);
        }
    }

    /**
     * Unlike purchaseV1 and purchaseV2, this returns the parsed response as success without
     * checking any error field in it.
     */
    JobResult<StoredValuePurchaseResponse> storedValuePurchase(
            final String subBrandId,
            final StoredValuePurchaseRequest requestV1) {

        try {
            String requestPayload = jsonConverter.convert(requestV1);
            JobResult<HttpResponse> httpResponseHolder = makeForcRequest(FOrcEndpoint.PURCHASE_STORED_VALUE, subBrandId, requestPayload);

            if (httpResponseHolder.hasFailed()) {
                return new JobResult<>(null, httpResponseHolder.getFailure());
            }

            // Found a valid response, convert and return it.
            byte[] responsePayloadBytes = httpResponseHolder.getSuccess().getResponseBody();
            String responsePayload = new String(responsePayloadBytes, StandardCharsets.UTF_8);
            StoredValuePurchaseResponse storedValuePurchaseResponse = jsonConverter.convert(responsePayload, StoredValuePurchaseResponse.class);

            return new JobResult<>(storedValuePurchaseResponse, null);
        } catch (JSONException jsonException) {
            Error resultError = new JsonError(jsonException.getMessage());
            return new JobResult<>(null, resultError);
        }
    }
}
