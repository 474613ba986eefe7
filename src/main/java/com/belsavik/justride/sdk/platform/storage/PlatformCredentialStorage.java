package com.belsavik.justride.sdk.platform.storage;

/**
 * Keeps small secrets (the device's app id and password, the session token) by key. A key with
 * nothing stored reads as a success holding null; saving null removes the key.
 */
public interface PlatformCredentialStorage {
    Result<String> getValueForKey(String key);

    Result<Void> saveValueForKey(String key, String value);
}
