/*
 * Computes SHA-256 digests. The factory creates a new MessageDigest for every instance.
 */
package com.belsavik.justride.sdk.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of bytes.
 */
public class DataDigesterSHA256 {

    /**
     * A MessageDigest is not safe for concurrent use. digest resets it after each call, so one
     * instance can be reused one call at a time.
     */
    private final MessageDigest messageDigest;

    private DataDigesterSHA256(final MessageDigest messageDigest) {
        this.messageDigest = messageDigest;
    }

    public byte[] digest(final byte[] data) {
        return messageDigest.digest(data);
    }

    public static class Factory {
        public DataDigesterSHA256 create() {
            try {
                return new DataDigesterSHA256(MessageDigest.getInstance("SHA-256"));
            } catch (NoSuchAlgorithmException e) {
                // Every Java platform must support SHA-256, so this path turns a checked exception
                // that should not occur into an unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }
}
