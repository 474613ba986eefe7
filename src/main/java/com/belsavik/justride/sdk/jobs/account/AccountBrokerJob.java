/*
 * Wraps the broker HTTP use case for account calls. Each post builds a new use case for the
 * endpoint with method POST and the body serialised as text. It runs that use case on the calling
 * thread and returns either the raw response string or the response converted to the requested
 * class.
 */
package com.belsavik.justride.sdk.jobs.account;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body to one of the broker's account endpoints and reads the answer as a model.
 */
public class AccountBrokerJob {

    private final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory;
    private final JsonConverter jsonConverter;

    public AccountBrokerJob(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        this.brokerHttpUseCaseFactory = brokerHttpUseCaseFactory;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<String> post(final String endpointPath, final JSONObject body) {
        // body must be non-null, because toString is called on it.
        return brokerHttpUseCaseFactory.create(endpointPath, "POST", body.toString()).execute();
    }

    public <T> JobResult<T> post(final String endpointPath, final JSONObject body, final Class<T> responseClass) {
        // A transport failure is passed through unchanged. A response that will not convert
        // becomes a JsonError carrying the parse message.
        final JobResult<String> result = post(endpointPath, body);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        try {
            return new JobResult<>(jsonConverter.convert(result.getSuccess(), responseClass), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }

    public JsonConverter getJsonConverter() {
        return jsonConverter;
    }
}
