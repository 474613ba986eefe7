/*
 * Encrypts bytes with AES-CBC under the factory's key. A new random IV is written in front of the
 * ciphertext so the decryptor can recover it.
 */
package com.belsavik.justride.sdk.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES/CBC/PKCS7 encryption with a fresh random IV, which leads the output.
 */
public class AESBytesEncryptor {

    /**
     * 16 is the AES block size. AESBytesDecryptor uses this same constant to split its input.
     */
    static final int IV_LENGTH = 16;

    private final SecretKey key;

    private AESBytesEncryptor(final SecretKey key) {
        this.key = key;
    }

    public byte[] encrypt(final byte[] plain) throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LENGTH];
        // A new random IV on every call makes equal plaintexts encrypt to different output.
        new SecureRandom().nextBytes(iv);
        // The JCE name says PKCS5Padding, but for AES's 16-byte block it pads in the PKCS7 way.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        final byte[] body = cipher.doFinal(plain);
        // Example: 20 plain bytes pad to 32 ciphertext bytes, so out is 16+32 = 48 bytes. An empty
        // input still gives 32.
        final byte[] out = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static class Factory {
        public AESBytesEncryptor create(final SecretKey key) {
            return new AESBytesEncryptor(key);
        }
    }
}
