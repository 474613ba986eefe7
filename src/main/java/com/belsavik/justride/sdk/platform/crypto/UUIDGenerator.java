package com.belsavik.justride.sdk.platform.crypto;

import java.util.UUID;

/**
 * Random (version 4) UUIDs, for request references and temporary file names.
 */
public class UUIDGenerator implements PlatformUUIDGenerator {

    @Override
    public String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
