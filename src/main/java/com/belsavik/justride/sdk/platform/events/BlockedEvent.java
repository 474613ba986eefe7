/*
 * Event carrying the SDK Error that came with the block; the error is stored as given.
 */
package com.belsavik.justride.sdk.platform.events;

/**
 * The broker blocked this device.
 */
public class BlockedEvent {

    private final com.belsavik.justride.sdk.error.Error error;

    public BlockedEvent(final com.belsavik.justride.sdk.error.Error error) {
        this.error = error;
    }

    public com.belsavik.justride.sdk.error.Error getError() {
        return error;
    }
}
