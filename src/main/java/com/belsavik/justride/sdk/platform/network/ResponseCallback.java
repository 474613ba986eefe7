/*
 * Adapts OkHttp's asynchronous callback to the SDK's HttpResponseListener, reporting exactly one
 * result per call. Transport failures become an HttpClientError, either a certificate validation
 * error or a generic code 900 error. A completed exchange is copied into an HttpResponse with
 * headers, full body and status code. A failure while reading the body becomes a separate error.
 * Instances are created only through the nested Factory, which shares one exception converter
 * across all callbacks.
 */
package com.belsavik.justride.sdk.platform.network;

import com.belsavik.justride.sdk.error.network.HttpClientError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.network.HttpResponseListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseCallback implements Callback {

    private final HttpResponseListener httpResponseListener;
    private final ExceptionToErrorConverter exceptionToErrorConverter;

    private com.belsavik.justride.sdk.error.Error getNetworkConnectivityError(final IOException e) {
        final com.belsavik.justride.sdk.error.Error error;

        // An unverified SSL peer is reported as a certificate validation error so callers can tell
        // it apart from ordinary connectivity loss; every other IOException maps to code 900.
        if (e instanceof SSLPeerUnverifiedException) {
            error = HttpClientError.createCertificateValidationError(
                    exceptionToErrorConverter.convertExceptionToError(e));

        } else {
            error = new HttpClientError(
                    900,
                    "Unexpected error",
                    exceptionToErrorConverter.convertExceptionToError(e)
            );
        }

        return error;
    }

    private Map<String, String> headersToMap(final Headers headers) {
        final Map<String, String> headerMap = new HashMap<>();
        for (int i = 0; i < headers.size(); i++) {
            // A repeated header name keeps only its last value; for example, two Set-Cookie
            // headers leave just the second in the map.
            headerMap.put(headers.name(i), headers.value(i));
        }
        return headerMap;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        httpResponseListener.onError(getNetworkConnectivityError(e));
    }

    @Override
    public void onResponse(final Call call,
                           final Response response) {
        // Any status code, including 4xx and 5xx, is passed to onResponse; only exceptions reach
        // onError.
        try {
            final Map<String, String> headers = headersToMap(response.headers());
            final ResponseBody responseBody = response.body();
            // bytes() reads the whole body into memory, and a missing body becomes an empty array
            // instead of null.
            final byte[] body = responseBody != null ? responseBody.bytes() : new byte[0];
            final int statusCode = response.code();
            final HttpResponse httpResponse = new HttpResponse(headers, body, statusCode);
            httpResponseListener.onResponse(httpResponse);
        } catch (final IOException e) {
            // An IOException while reading the body is reported as an error, not as a partial
            // response.
            final HttpClientError error = new HttpClientError(HttpClientError.CODE_FAILED_GETTING_RESPONSE_BODY.intValue(),
                    "Failed loading the response body into memory",
                    exceptionToErrorConverter.convertExceptionToError(e));
            httpResponseListener.onError(error);
        }
    }

    /**
     * Private, so the Factory is the only way to pair a listener with the shared converter.
     */
    private ResponseCallback(final HttpResponseListener httpResponseListener,
                             final ExceptionToErrorConverter exceptionToErrorConverter) {
        this.httpResponseListener = httpResponseListener;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
    }

    public static class Factory {

        ExceptionToErrorConverter exceptionToErrorConverter;

        public Factory(final ExceptionToErrorConverter exceptionToErrorConverter) {
            this.exceptionToErrorConverter = exceptionToErrorConverter;
        }

        public ResponseCallback create(final HttpResponseListener httpResponseListener) {
            return new ResponseCallback(httpResponseListener, exceptionToErrorConverter);
        }
    }
}
