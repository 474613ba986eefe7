/*
 * Fetches the internal top-up info and converts it into the public TopUpInfo. A failure of the
 * internal job is returned unchanged. A JSONException thrown while converting becomes a JsonError
 * carrying the exception's message.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.storedvalue.TopUpInfo;

import org.json.JSONException;

/**
 * The account's balance, top-up limits and ways to pay a top-up, under a new top-up request id.
 */
public class GetTopUpInfoUseCase {

    private final GetTopUpInfoInternalJob getTopUpInfoInternalJob;
    private final TopUpInfoFactory topUpInfoFactory;

    public GetTopUpInfoUseCase(final GetTopUpInfoInternalJob getTopUpInfoInternalJob, final TopUpInfoFactory topUpInfoFactory) {
        this.getTopUpInfoInternalJob = getTopUpInfoInternalJob;
        this.topUpInfoFactory = topUpInfoFactory;
    }

    public JobResult<TopUpInfo> getTopUpInfo() {
        final JobResult<TopUpInfoInternal> internal = getTopUpInfoInternalJob.getTopUpInfoInternal();
        if (internal.hasFailed()) {
            return new JobResult<>(null, internal.getFailure());
        }
        try {
            // Conversion is attempted only after a successful fetch, using the factory that the
            // stored-value module builds around the Google Pay factory.
            return new JobResult<>(topUpInfoFactory.convert(internal.getSuccess()), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
