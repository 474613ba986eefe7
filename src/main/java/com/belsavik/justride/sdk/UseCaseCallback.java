package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.error.Error;

/**
 * Receives the outcome of a use case run through the callback form of a use case group.
 */
public interface UseCaseCallback<T> {
    void onResponse(T response);

    void onError(Error error);
}
