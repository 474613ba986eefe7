package com.belsavik.justride.sdk.platform.events;

/**
 * A registered event callback; cancel() stops it receiving events.
 */
public class Subscription {

    private final Runnable onCancel;

    Subscription(final Runnable onCancel) {
        this.onCancel = onCancel;
    }

    public void cancel() {
        onCancel.run();
    }
}
