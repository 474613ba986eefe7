package com.belsavik.justride.sdk.platform.time;

/**
 * The current time in milliseconds; a seam so tests and jobs agree on "now".
 */
public class CurrentTimeProvider {
    public long provide() {
        return System.currentTimeMillis();
    }
}
