package com.belsavik.justride.sdk.platform.log;

/**
 * The SDK's log.
 */
public interface PlatformLog {
    void d(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void e(String tag, Throwable throwable);

    void e(String tag, Throwable throwable, String message);
}
