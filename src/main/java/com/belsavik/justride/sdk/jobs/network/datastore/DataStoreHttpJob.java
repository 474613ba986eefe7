/*
 * Sends an authenticated GET to the data-store edge endpoint for the configured brand. makeRequest
 * first gets a data token from GetTokenJob and adds it as a Bearer Authorization header to the map
 * from CommonHeadersProvider. It then builds the URL from hostname, a fixed data prefix, brandId
 * and the caller's path, and hands the call to a PlainHttpJob made by the factory. A failure from
 * either the token step or the HTTP step is wrapped in a DataStoreError with code 200 and returned
 * with a null success value.
 */
package com.belsavik.justride.sdk.jobs.network.datastore;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.datastore.DataStoreError;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;

import java.util.Map;

public class DataStoreHttpJob {

    private final GetTokenJob getTokenJob;
    private final CommonHeadersProvider commonHeadersProvider;
    private final PlainHttpJob.Factory plainHttpJobFactory;

    private final String hostname;
    private final String brandId;

    DataStoreHttpJob(
            GetTokenJob getTokenJob,
            CommonHeadersProvider commonHeadersProvider,
            PlainHttpJob.Factory plainHttpJobFactory,
            String hostname,
            String brandId
    ) {
        this.getTokenJob = getTokenJob;
        this.commonHeadersProvider = commonHeadersProvider;
        this.plainHttpJobFactory = plainHttpJobFactory;
        this.hostname = hostname;
        this.brandId = brandId;
    }

    /**
     * Token failures and network failures both get code 200 here, so they differ only by the
     * wrapped cause.
     */
    private JobResult<HttpResponse> notifyError(Error failure) {
        final Error error = new DataStoreError(200, failure);
        return new JobResult<>(null, error);
    }

    public JobResult<HttpResponse> makeRequest(
            String path, Map<String, String> params
    ) {
        final JobResult<String> tokenResult = getTokenJob.getDataToken();
        if (tokenResult.hasFailed()) {
            return notifyError(tokenResult.getFailure());
        }

        final String token = tokenResult.getSuccess();
        final String authHeaderValue = "Bearer " + token;

        final Map<String, String> headers = commonHeadersProvider.provide();
        // Written into the map returned by provide(), replacing any Authorization entry it already
        // holds.
        headers.put("Authorization", authHeaderValue);

        final String urlBuilder = "https://" +
                hostname +
                "/edge/data/v2/" +
                brandId;
        // The slash check avoids a doubled separator: path "items" and "/items" both end the URL
        // in "/v2/<brandId>/items"; a null path throws at startsWith.
        final String url = path.startsWith("/") ? urlBuilder + path : urlBuilder + "/" + path;
        // Always a GET with an empty body; params go to the factory unchanged.
        final PlainHttpJob httpJob = plainHttpJobFactory.create(
                url,
                HttpMethod.GET,
                headers,
                params,
                new byte[]{}
        );

        final JobResult<HttpResponse> result = httpJob.execute();
        if (result.hasFailed()) {
            return notifyError(result.getFailure());
        }

        return result;
    }
}
