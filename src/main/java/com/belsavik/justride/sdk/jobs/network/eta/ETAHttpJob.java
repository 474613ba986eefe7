/*
 * Sends authenticated requests to the ETA rider edge endpoint. makeRequest builds the URL with
 * ETAUrlBuilder and fetches a token from ETAAuthenticationTokenRepository, adding it as a Bearer
 * header. It then adds SDK version and platform name headers from GetLocalEnvironmentInfoUseCase
 * and runs a PlainHttpJob with the endpoint's method and a UTF-8 body. Each failing step returns a
 * null success with an ETAHttpError wrapping the cause: 900 for the token, the local-environment
 * code for the info lookup and 200 for the network call.
 */
package com.belsavik.justride.sdk.jobs.network.eta;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.network.ETAHttpError;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.ETAAuthenticationTokenRepository;
import com.belsavik.justride.sdk.models.info.LocalEnvironmentInfo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class ETAHttpJob {
    private final ETAAuthenticationTokenRepository etaAuthenticationTokenRepository;
    private final CommonHeadersProvider commonHeadersProvider;
    private final PlainHttpJob.Factory plainHttpJobFactory;
    private final GetLocalEnvironmentInfoUseCase getLocalEnvironmentInfoUseCase;

    private final String host;
    private final String brandId;

    ETAHttpJob(
            ETAAuthenticationTokenRepository etaAuthenticationTokenRepository,
            CommonHeadersProvider commonHeadersProvider,
            PlainHttpJob.Factory plainHttpJobFactory,
            GetLocalEnvironmentInfoUseCase getLocalEnvironmentInfoUseCase,
            String host,
            String brandId
    ) {
        this.etaAuthenticationTokenRepository = etaAuthenticationTokenRepository;
        this.commonHeadersProvider = commonHeadersProvider;
        this.plainHttpJobFactory = plainHttpJobFactory;
        this.getLocalEnvironmentInfoUseCase = getLocalEnvironmentInfoUseCase;
        this.host = host;
        this.brandId = brandId;
    }

    /**
     * Used only for PlainHttpJob failures; the original error is kept as the cause under code 200.
     */
    private JobResult<HttpResponse> notifyHttpError(Error error) {
        error = new ETAHttpError(
                200,
                "Underlying network error.",
                error
        );
        return new JobResult<>(null, error);
    }

    /**
     * Used only when the token repository fails, tagging that failure with code 900.
     */
    private JobResult<HttpResponse> notifyUnexpectedError(Error error) {
        error = new ETAHttpError(
                900,
                "Unexpected error",
                error
        );
        return new JobResult<>(null, error);
    }

    public JobResult<HttpResponse> makeRequest(
            ETAEndpoint endpoint,
            String identifier,
            String requestBody,
            String queryParams
    ) {
        // Built before any token work, so a null host, brandId, identifier, identifier type or
        // path throws RuntimeException from build() without touching the repository or network.
        final String url = new ETAUrlBuilder()
                .setHostname(host)
                .setBrandId(brandId)
                .setIdentifier(identifier)
                .setIdentifierType(endpoint.getIdentifierType())
                .setPath(endpoint.getPath())
                .setQueryParameters(queryParams)
                .build();

        final JobResult<String> etaAuthTokenJobResult = etaAuthenticationTokenRepository.getToken();
        if (etaAuthTokenJobResult.hasFailed()) {
            return notifyUnexpectedError(etaAuthTokenJobResult.getFailure());
        }

        final String token = etaAuthTokenJobResult.getSuccess();
        final String authHeaderValue = "Bearer " + token;
        final Map<String, String> headers = commonHeadersProvider.provide();
        // Replaces any Authorization entry already in the common headers.
        headers.put("Authorization", authHeaderValue);

        // Fetched on every call, after the token, so a token failure means this use case is never
        // run.
        final JobResult<LocalEnvironmentInfo> localEnvironmentInfoResult = getLocalEnvironmentInfoUseCase.execute();
        if (localEnvironmentInfoResult.hasFailed()) {
            final Error error = new ETAHttpError(
                    ETAHttpError.CODE_COULD_NOT_GET_LOCAL_ENVIRONMENT_INFO,
                    localEnvironmentInfoResult.getFailure()
            );

            return new JobResult<>(null, error);
        }

        final LocalEnvironmentInfo localEnvironmentInfo = localEnvironmentInfoResult.getSuccess();
        headers.put("JR-SDKVersion", localEnvironmentInfo.getSdkVersion());
        headers.put("JR-PlatformName", localEnvironmentInfo.getPlatformName());

        // The query string is already in the URL, hence the empty params map; requestBody must be
        // non-null because getBytes is called on it.
        final PlainHttpJob httpJob = plainHttpJobFactory.create(
                url,
                endpoint.getHttpMethod(),
                headers,
                Collections.<String, String>emptyMap(),
                requestBody.getBytes(StandardCharsets.UTF_8)
        );

        final JobResult<HttpResponse> httpResult = httpJob.execute();
        if (httpResult.hasFailed()) {
            return notifyHttpError(httpResult.getFailure());
        }

        // Rewraps the success in a fresh JobResult with a null failure.
        return new JobResult<>(httpResult.getSuccess(), null);
    }

    /**
     * Passes "" rather than null, so the builder still treats the query as present and the URL
     * ends with a bare "?".
     */
    public JobResult<HttpResponse> makeRequest(
            ETAEndpoint endpoint,
            String identifier,
            String requestBody
    ) {
        return this.makeRequest(endpoint, identifier, requestBody, "");
    }
}
