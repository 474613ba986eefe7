/*
 * Base for broker endpoints: each subclass fixes the endpoint path and the response class.
 * getHttpJob returns a lazy HttpJob. When run, the job serializes the request, POSTs it through a
 * new BrokerHttpUseCase and parses the body into the response class. A JSONException in either
 * conversion, or a failed HTTP result, comes back as a JobResult with null success instead of
 * being thrown.
 */
package com.belsavik.justride.sdk.api.broker;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;
import com.belsavik.justride.sdk.internal.models.network.BrokerResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.HttpJob;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

import org.json.JSONException;

/**
 * One broker endpoint: POSTs the request as JSON and reads the response as JSON.
 */
public abstract class BrokerClient<Q extends BrokerRequest, R extends BrokerResponse> {

    private final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory;
    private final JsonConverter jsonConverter;
    private final String endpointPath;
    private final Class<R> responseClass;

    protected BrokerClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory,
                           final JsonConverter jsonConverter,
                           final String endpointPath,
                           final Class<R> responseClass) {
        this.brokerHttpUseCaseFactory = brokerHttpUseCaseFactory;
        this.jsonConverter = jsonConverter;
        this.endpointPath = endpointPath;
        this.responseClass = responseClass;
    }

    /**
     * Nothing runs here; each run of the returned job serializes the request again and builds a
     * new BrokerHttpUseCase.
     */
    public HttpJob<R> getHttpJob(final Q request) {
        return () -> {
            final String payload;
            try {
                payload = jsonConverter.convert(request);
            } catch (JSONException e) {
                // Only the exception message is kept, in a JsonError.
                return new JobResult<>(null, new JsonError(e.getMessage()));
            }
            final JobResult<String> result = brokerHttpUseCaseFactory.create(endpointPath, "POST", payload).execute();
            // The HTTP failure is passed on unchanged, only retyped from String to R.
            if (result.hasFailed()) {
                return new JobResult<>(null, result.getFailure());
            }
            try {
                return new JobResult<>(jsonConverter.convert(result.getSuccess(), responseClass), null);
            } catch (JSONException e) {
                // A body that does not parse into responseClass ends here, with only its message
                // kept.
                return new JobResult<>(null, new JsonError(e.getMessage()));
            }
        };
    }
}
