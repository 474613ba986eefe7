/*
 * Sends a barcode request as JSON in a POST to a given URL and reads the reply as a barcode
 * response. getIncommBarcodePayload takes the common headers and adds a JSON content type. It
 * converts the request to UTF-8 bytes, runs a plain HTTP job, and converts the reply body back
 * from UTF-8 JSON. A network failure is returned unchanged. A JSON problem in either conversion
 * becomes a JsonError carrying the exception's message.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.internal.models.storedvalue.InCommBarcodeRequest;
import com.belsavik.justride.sdk.internal.models.storedvalue.InCommBarcodeResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Posts a barcode request to the address the cash payment option names.
 */
public class GetInCommBarcodePayloadJob {

    private final PlainHttpJob.Factory plainHttpJobFactory;
    private final CommonHeadersProvider commonHeadersProvider;
    private final JsonConverter jsonConverter;

    public GetInCommBarcodePayloadJob(final PlainHttpJob.Factory plainHttpJobFactory,
                                      final CommonHeadersProvider commonHeadersProvider,
                                      final JsonConverter jsonConverter) {
        this.plainHttpJobFactory = plainHttpJobFactory;
        this.commonHeadersProvider = commonHeadersProvider;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<InCommBarcodeResponse> getIncommBarcodePayload(final InCommBarcodeRequest request, final String url) {
        try {
            final Map<String, String> headers = commonHeadersProvider.provide();
            // Adds the entry to the map the provider returned, so a Content-Type entry already in
            // it is overwritten.
            headers.put("Content-Type", "application/json");
            // Passes an empty string map as the fourth argument and the serialised request as the
            // body.
            final JobResult<HttpResponse> result = plainHttpJobFactory.create(url, HttpMethod.POST, headers,
                    Collections.<String, String>emptyMap(),
                    jsonConverter.convert(request).getBytes(StandardCharsets.UTF_8)).execute();
            if (result.hasFailed()) {
                return new JobResult<>(null, result.getFailure());
            }
            // The whole response body is decoded as UTF-8 before it is converted.
            return new JobResult<>(jsonConverter.convert(
                    new String(result.getSuccess().getResponseBody(), StandardCharsets.UTF_8), InCommBarcodeResponse.class), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
