/*
 * Produces random passwords from 24 SecureRandom bytes, encoded as unwrapped, unpadded, URL-safe
 * Base64.
 */
package com.belsavik.justride.sdk.jobs.network.broker;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Makes the random password a device installs with.
 */
public class PasswordGenerator {

    private final SecureRandom random = new SecureRandom();

    public String generatePassword() {
        final byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        // 24 bytes encode to exactly 32 characters, so dropping padding loses nothing.
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }
}
