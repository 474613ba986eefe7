package com.belsavik.justride.sdk.platform.events;

/**
 * Lets the app subscribe to the events the SDK posts.
 */
public class NotificationService {

    private final EventBus eventBus;

    public NotificationService(final EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public <T> Subscription subscribe(final Class<T> eventClass, final EventCallback<T> callback) {
        return eventBus.subscribe(eventClass, callback);
    }
}
