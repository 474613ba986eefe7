package com.belsavik.justride.sdk.jobs.authentication;

/**
 * The credential storage keys of the device account.
 */
public enum DeviceAccountFilenames {
    APP_ID("AppId"),
    APP_PASSWORD("AppPassword");

    public final String fileName;

    DeviceAccountFilenames(final String fileName) {
        this.fileName = fileName;
    }
}
