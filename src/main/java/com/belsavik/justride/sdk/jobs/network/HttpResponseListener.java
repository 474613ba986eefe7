package com.belsavik.justride.sdk.jobs.network;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;

/**
 * Receives an HTTP response of any status, or the error that kept one from arriving.
 */
public interface HttpResponseListener {
    void onResponse(HttpResponse response);

    void onError(Error error);
}
