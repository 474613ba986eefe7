package com.belsavik.justride.sdk;

/**
 * Build switches of the SDK. This build logs nothing.
 */
public final class Build {

    public static final boolean LOGGING_ENABLED = false;

    private Build() {
    }
}
