package com.belsavik.justride.sdk.internal.models.network;

/**
 * Base of the bodies sent to the broker (the SDK's back end), serialised to JSON.
 */
public class BrokerRequest {

    @Override
    public boolean equals(final Object o) {
        return this == o || (o != null && getClass() == o.getClass());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
