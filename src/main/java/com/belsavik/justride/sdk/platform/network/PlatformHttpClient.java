package com.belsavik.justride.sdk.platform.network;

import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.jobs.network.HttpResponseListener;

import java.util.Map;

/**
 * Sends an HTTP request and reports its response to the listener, on another thread.
 */
public interface PlatformHttpClient {
    void request(String url,
                 HttpMethod httpMethod,
                 Map<String, String> queryParameters,
                 Map<String, String> headers,
                 byte[] body,
                 HttpResponseListener httpResponseListener);
}
