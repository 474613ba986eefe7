/*
 * Contract for producing UUID strings; UUIDGenerator returns random ones.
 */
package com.belsavik.justride.sdk.platform.crypto;

public interface PlatformUUIDGenerator {
    String generateUUID();
}
