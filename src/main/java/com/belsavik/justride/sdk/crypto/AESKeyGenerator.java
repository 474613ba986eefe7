/*
 * Makes new 256-bit AES keys, or wraps stored key bytes back into an AES SecretKey.
 */
package com.belsavik.justride.sdk.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * New random 256-bit AES keys, and AES keys from stored bytes.
 */
public class AESKeyGenerator {

    public SecretKey generate() throws NoSuchAlgorithmException {
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // 256 bits gives 32-byte keys, which is the length that fromBytes receives later from
        // storage.
        keyGenerator.init(256);
        return keyGenerator.generateKey();
    }

    public SecretKey fromBytes(final byte[] encoded) {
        // The bytes are taken as they are, so their length decides the AES key size. A bad length
        // only fails later, when a Cipher is initialised.
        return new SecretKeySpec(encoded, "AES");
    }

    public static class Factory {
        public AESKeyGenerator create() {
            return new AESKeyGenerator();
        }
    }
}
