/*
 * Receives events of one class; EventBus calls it on the main thread.
 */
package com.belsavik.justride.sdk.platform.events;

public interface EventCallback<T> {
    void onEvent(T event);
}
