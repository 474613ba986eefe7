package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.network.HttpError;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.OnJobExecutedListener;

import java.nio.charset.StandardCharsets;

/**
 * Hands a 2xx response to the job as its success. Any other status becomes an HttpError whose
 * code is the status and whose description is the response body (HttpErrorMapper reads the body
 * of a conflict as JSON).
 */
public class PlainHttpResponseListener implements HttpResponseListener {

    private final OnJobExecutedListener<HttpResponse> listener;

    public PlainHttpResponseListener(final OnJobExecutedListener<HttpResponse> listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(final HttpResponse response) {
        final int status = response.getStatusCode();
        if (status >= 200 && status < 300) {
            listener.onJobExecuted(new JobResult<>(response, null));
            return;
        }
        final byte[] body = response.getResponseBody();
        final String description = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        listener.onJobExecuted(new JobResult<HttpResponse>(null, new HttpError(status, description)));
    }

    @Override
    public void onError(final Error error) {
        listener.onJobExecuted(new JobResult<HttpResponse>(null, error));
    }
}
