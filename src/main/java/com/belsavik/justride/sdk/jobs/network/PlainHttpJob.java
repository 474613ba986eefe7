/*
 * Wraps a single HTTP request as an asynchronous job. The nested Factory holds the platform HTTP
 * client and binds it with a URL, method, headers, parameters and body into a job whose fields
 * never change. execute hands all of these to the client and passes a PlainHttpResponseListener,
 * which wraps the job's listener to receive the client's response.
 */
package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.AsyncJob;
import com.belsavik.justride.sdk.jobs.OnJobExecutedListener;
import com.belsavik.justride.sdk.platform.network.PlatformHttpClient;

import java.util.Map;

public class PlainHttpJob extends AsyncJob<HttpResponse> implements HttpJob<HttpResponse> {

    private final String url;

    private final HttpMethod method;

    private final Map<String, String> headers;
    private final Map<String, String> parameters;

    private final byte[] requestBody;

    private final PlatformHttpClient platformHttpClient;

    @Override
    protected void execute(final OnJobExecutedListener<HttpResponse> listener) {
        // The client takes parameters before headers, while the factory and constructor take
        // headers before parameters. The order here is what keeps the two maps from being swapped.
        platformHttpClient.request(
                url,
                method,
                parameters,
                headers,
                requestBody,
                new PlainHttpResponseListener(listener));
    }

    /**
     * The constructor is private, so every job is made through Factory.create. The maps and the
     * body array are stored by reference without copying, so changes the caller makes before
     * execution reach the request.
     */
    private PlainHttpJob(
            final PlatformHttpClient platformHttpClient,
            final String url,
            final HttpMethod method,
            final Map<String, String> headers,
            final Map<String, String> parameters,
            final byte[] requestBody) {

        this.platformHttpClient = platformHttpClient;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.parameters = parameters;
        this.requestBody = requestBody;
    }

    public static class Factory {

        private final PlatformHttpClient platformHttpClient;

        public Factory(final PlatformHttpClient platformHttpClient) {
            this.platformHttpClient = platformHttpClient;
        }

        /**
         * Each call returns a new job sharing the factory's single HTTP client.
         */
        public PlainHttpJob create(
                final String url,
                final HttpMethod method,
                final Map<String, String> headers,
                final Map<String, String> parameters,
                final byte[] requestBody) {

            return new PlainHttpJob(
                    platformHttpClient,
                    url,
                    method,
                    headers,
                    parameters,
                    requestBody);
        }
    }
}
