/*
 * Sends HTTP requests through OkHttp for the platform network interface. request first merges the
 * query parameters into the URL, then builds an OkHttp request whose body and media type come from
 * the caller's bytes and Content-Type header, and finally queues it asynchronously. The result
 * reaches the caller's listener through a ResponseCallback made by the injected factory, so
 * request returns before any response arrives.
 */
package com.belsavik.justride.sdk.platform.network;

import android.net.Uri;

import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.jobs.network.HttpResponseListener;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AndroidHttpClient implements PlatformHttpClient {

    private final OkHttpClient okHttpClient;
    private final ResponseCallback.Factory responseCallbackFactory;

    public AndroidHttpClient(final OkHttpClient okHttpClient,
                             final ResponseCallback.Factory responseCallbackFactory) {
        this.okHttpClient = okHttpClient;
        this.responseCallbackFactory = responseCallbackFactory;
    }

    /**
     * The media type is parsed from the caller's Content-Type header; if that header is absent the
     * body is created with a null media type.
     */
    private RequestBody createRequestBody(final Map<String, String> headers, final byte[] body) {
        final String contentTypeHeaderValue = headers.get("Content-Type");
        final MediaType mediaType;
        if (contentTypeHeaderValue != null) {
            mediaType = MediaType.parse(contentTypeHeaderValue);
        } else {
            mediaType = null;
        }
        // A null body becomes an empty array, so POST, PUT and DELETE always receive a non-null
        // request body.
        final byte[] actualBody = body != null ? body : new byte[0];
        return RequestBody.create(mediaType, actualBody);
    }

    Request buildRequest(final Uri uri,
                         final Map<String, String> headers,
                         final HttpMethod httpMethod,
                         final byte[] body) {
        // Content-Type is mandatory for every method, GET included, and its absence fails
        // synchronously before anything is queued.
        if (!headers.containsKey("Content-Type")) {
            throw new JustRideSdkException("You must supply a Content-Type header");
        }
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uri.toString());
        // All caller headers, Content-Type among them, are copied onto the request as given.
        requestBuilder.headers(Headers.of(headers));
        // The body is built for every method, but the GET branch below discards it.
        final RequestBody requestBody = createRequestBody(headers, body);
        switch (httpMethod) {
            case DELETE:
                requestBuilder.delete(requestBody);
                break;
            case POST:
                requestBuilder.post(requestBody);
                break;
            case PUT:
                requestBuilder.put(requestBody);
                break;
            case GET:
                requestBuilder.get();
                break;
        }
        return requestBuilder.build();
    }

    Uri buildUrl(final String url, final Map<String, String> queryParameters) {
        final Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        for (final Map.Entry<String, String> entry : queryParameters.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return uriBuilder.build();
    }


    @Override
    public void request(final String url,
                        final HttpMethod httpMethod,
                        final Map<String, String> queryParameters,
                        final Map<String, String> headers,
                        final byte[] body,
                        final HttpResponseListener httpResponseListener) {
        final Uri uri = buildUrl(url, queryParameters);
        final Request request = buildRequest(uri, headers, httpMethod, body);
        // A new callback is made per request, because each one holds the listener for that single
        // call.
        final ResponseCallback callback = responseCallbackFactory.create(httpResponseListener);
        okHttpClient.newCall(request).enqueue(callback);
    }
}
