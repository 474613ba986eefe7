/*
 * Subscriptions live in a copy-on-write list. notify posts one task to the main looper, and that
 * task walks the list when it runs. It hands the event to every entry whose class the event is an
 * instance of, subclasses included.
 */
package com.belsavik.justride.sdk.platform.events;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the callbacks subscribed to its class, on the main thread.
 */
public class EventBus implements PlatformEventsNotifier {

    /**
     * Copy-on-write lets subscribe, cancel and delivery overlap across threads. A running loop
     * sees the list as it was when the loop started.
     */
    private final List<Entry<?>> entries = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Entry<T> {
        final Class<T> eventClass;
        final EventCallback<T> callback;

        Entry(final Class<T> eventClass, final EventCallback<T> callback) {
            this.eventClass = eventClass;
            this.callback = callback;
        }

        void deliver(final Object event) {
            if (eventClass.isInstance(event)) {
                callback.onEvent(eventClass.cast(event));
            }
        }
    }

    public <T> Subscription subscribe(final Class<T> eventClass, final EventCallback<T> callback) {
        final Entry<T> entry = new Entry<>(eventClass, callback);
        entries.add(entry);
        return new Subscription(() -> entries.remove(entry));
    }

    @Override
    public void notify(final Object event) {
        // Subscribers are read when the posted task runs, not when notify is called.
        mainHandler.post(() -> {
            for (final Entry<?> entry : entries) {
                entry.deliver(event);
            }
        });
    }
}
