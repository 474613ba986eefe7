package com.belsavik.justride.sdk.jobs.network.broker;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.network.HttpError;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * One request to the broker, the SDK's back end at https://{hostname}/broker/{path}, carrying the
 * device's session token when the factory has a token source. The success is the response body.
 * A failure whose body names a broker error ({"errorDomain", "errorCode", "errorMessage"}) becomes
 * that Error, wrapping the HTTP error, so callers can look for it with containsError.
 */
public class BrokerHttpUseCase implements UseCase<String> {

    private final Factory factory;
    private final String endpointPath;
    private final HttpMethod method;
    private final String payload;

    private BrokerHttpUseCase(final Factory factory, final String endpointPath, final HttpMethod method, final String payload) {
        this.factory = factory;
        this.endpointPath = endpointPath;
        this.method = method;
        this.payload = payload;
    }

    private static Error brokerError(final Error failure) {
        if (!(failure instanceof HttpError) || failure.getDescription() == null) {
            return failure;
        }
        try {
            final JSONObject body = new JSONObject(failure.getDescription());
            if (body.has("errorDomain") && body.has("errorCode")) {
                return new Error(body.getString("errorDomain"), body.getInt("errorCode"),
                        body.optString("errorMessage", null), failure);
            }
        } catch (JSONException e) {
            // Not a broker error body: the HTTP error stands as it is.
        }
        return failure;
    }

    @Override
    public JobResult<String> execute() {
        final Map<String, String> headers = factory.commonHeadersProvider.provide();
        if (factory.getTokenJob != null) {
            final JobResult<String> token = factory.getTokenJob.getDataToken();
            if (token.hasFailed()) {
                return new JobResult<>(null, token.getFailure());
            }
            headers.put("Authorization", "Bearer " + token.getSuccess());
        }
        final String path = endpointPath.startsWith("/") ? endpointPath.substring(1) : endpointPath;
        final String url = "https://" + factory.hostname + "/broker/" + path;
        final byte[] body = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        final JobResult<HttpResponse> result = factory.plainHttpJobFactory
                .create(url, method, headers, Collections.<String, String>emptyMap(), body)
                .execute();
        if (result.hasFailed()) {
            return new JobResult<>(null, brokerError(result.getFailure()));
        }
        final byte[] responseBody = result.getSuccess().getResponseBody();
        return new JobResult<>(responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8), null);
    }

    public static class Factory {
        private final PlainHttpJob.Factory plainHttpJobFactory;
        private final CommonHeadersProvider commonHeadersProvider;
        private final String hostname;
        private final GetTokenJob getTokenJob;

        /**
         * @param getTokenJob the session token source; null for the requests that open a session
         */
        public Factory(final PlainHttpJob.Factory plainHttpJobFactory,
                       final CommonHeadersProvider commonHeadersProvider,
                       final String hostname,
                       final GetTokenJob getTokenJob) {
            this.plainHttpJobFactory = plainHttpJobFactory;
            this.commonHeadersProvider = commonHeadersProvider;
            this.hostname = hostname;
            this.getTokenJob = getTokenJob;
        }

        /**
         * @param method an HTTP method name, e.g. "POST" (any case)
         */
        public BrokerHttpUseCase create(final String endpointPath, final String method, final String payload) {
            return new BrokerHttpUseCase(this, endpointPath, HttpMethod.valueOf(method.toUpperCase(Locale.ROOT)), payload);
        }
    }
}
