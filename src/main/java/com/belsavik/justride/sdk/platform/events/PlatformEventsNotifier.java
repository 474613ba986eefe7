package com.belsavik.justride.sdk.platform.events;

/**
 * Where SDK jobs post events (blocked device, wallet synced, ...) for the app to hear.
 */
public interface PlatformEventsNotifier {
    void notify(Object event);
}
