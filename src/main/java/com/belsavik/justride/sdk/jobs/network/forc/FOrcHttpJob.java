/*
 * Builds and runs one HTTP request to the payment service. Every public overload funnels into the
 * private makeRequest, passing an empty query map when none is given and null for an absent body,
 * account or location. That method fetches the data token and then the local environment info,
 * stopping with the failure of either. It then adds auth, version, platform and the optional
 * account and location headers onto the common headers. Finally it hands the URL, method, headers,
 * query and body bytes to a new PlainHttpJob and returns that job's result.
 */
package com.belsavik.justride.sdk.jobs.network.forc;

import android.location.Location;

import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.models.info.LocalEnvironmentInfo;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Requests to the payment (FOrc) service at https://{host}/edge/forc/{path}, with the session
 * token, the SDK version and platform, and, when given, the paying account and the device's last
 * known location. Failures come back unchanged for the caller to wrap.
 */
public class FOrcHttpJob {

    private final CommonHeadersProvider commonHeadersProvider;
    private final PlainHttpJob.Factory plainHttpJobFactory;
    private final GetTokenJob getTokenJob;
    private final GetLocalEnvironmentInfoUseCase getLocalEnvironmentInfoUseCase;
    private final String hostname;

    public FOrcHttpJob(final CommonHeadersProvider commonHeadersProvider,
                       final PlainHttpJob.Factory plainHttpJobFactory,
                       final GetTokenJob getTokenJob,
                       final GetLocalEnvironmentInfoUseCase getLocalEnvironmentInfoUseCase,
                       final String hostname) {
        this.commonHeadersProvider = commonHeadersProvider;
        this.plainHttpJobFactory = plainHttpJobFactory;
        this.getTokenJob = getTokenJob;
        this.getLocalEnvironmentInfoUseCase = getLocalEnvironmentInfoUseCase;
        this.hostname = hostname;
    }

    public JobResult<HttpResponse> makeRequest(final HttpMethod method, final String path) {
        return makeRequest(method, path, Collections.<String, String>emptyMap(), null, null, null);
    }

    public JobResult<HttpResponse> makeRequest(final HttpMethod method, final String path,
                                               final Map<String, String> queryParams) {
        return makeRequest(method, path, queryParams, null, null, null);
    }

    public JobResult<HttpResponse> makeRequest(final HttpMethod method, final String path,
                                               final String body, final Location location) {
        return makeRequest(method, path, Collections.<String, String>emptyMap(), body, null, location);
    }

    public JobResult<HttpResponse> makeRequest(final HttpMethod method, final String path, final String body,
                                               final String accountId, final Location location) {
        return makeRequest(method, path, Collections.<String, String>emptyMap(), body, accountId, location);
    }

    private JobResult<HttpResponse> makeRequest(final HttpMethod method,
                                                final String path,
                                                final Map<String, String> queryParams,
                                                final String body,
                                                final String accountId,
                                                final Location location) {
        // The token comes first, so a token failure returns without asking for environment info.
        // In both cases the failure object is passed back as is.
        final JobResult<String> token = getTokenJob.getDataToken();
        if (token.hasFailed()) {
            return new JobResult<>(null, token.getFailure());
        }
        final JobResult<LocalEnvironmentInfo> environment = getLocalEnvironmentInfoUseCase.execute();
        if (environment.hasFailed()) {
            return new JobResult<>(null, environment.getFailure());
        }
        // Headers are put onto the map that provide returns. A key set here therefore replaces any
        // common header with the same name.
        final Map<String, String> headers = commonHeadersProvider.provide();
        headers.put("Authorization", "Bearer " + token.getSuccess());
        headers.put("JR-SDKVersion", environment.getSuccess().getSdkVersion());
        headers.put("JR-PlatformName", environment.getSuccess().getPlatformName());
        if (accountId != null) {
            headers.put("JR-AccountId", accountId);
        }
        if (location != null) {
            // Locale.ROOT keeps the decimal separator a dot whatever the device locale. With six
            // decimals, latitude 51.5 and longitude -0.12 become "51.500000,-0.120000".
            headers.put("JR-Geolocation", String.format(Locale.ROOT, "%.6f,%.6f", location.getLatitude(), location.getLongitude()));
        }
        // One leading slash is dropped, so "/v1/purchase" and "v1/purchase" give the same URL. A
        // path starting with two slashes keeps one of them.
        final String relative = path.startsWith("/") ? path.substring(1) : path;
        // A missing body is sent as zero bytes rather than null, and a present body is encoded as
        // UTF-8.
        final byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        return plainHttpJobFactory
                .create("https://" + hostname + "/edge/forc/" + relative, method, headers, queryParams, bytes)
                .execute();
    }
}
