package com.belsavik.justride.sdk.internal.models.network;

/**
 * Base of the bodies the broker (the SDK's back end) answers with, read from JSON.
 */
public class BrokerResponse {

    @Override
    public boolean equals(final Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
