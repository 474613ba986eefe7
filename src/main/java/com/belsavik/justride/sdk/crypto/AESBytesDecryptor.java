/*
 * Decrypts data laid out as a 16-byte IV followed by AES-CBC ciphertext, the layout
 * AESBytesEncryptor produces, using the key given to the factory.
 */
package com.belsavik.justride.sdk.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Reverses {@link AESBytesEncryptor}: reads the leading IV, then decrypts the rest.
 */
public class AESBytesDecryptor {

    private final SecretKey key;

    private AESBytesDecryptor(final SecretKey key) {
        this.key = key;
    }

    public byte[] decrypt(final byte[] encrypted) throws GeneralSecurityException {
        // This check only makes sure an IV can be read. Whether the rest is valid ciphertext is
        // left to the cipher.
        if (encrypted.length < AESBytesEncryptor.IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted data too short");
        }
        // A new Cipher is made on every call, because a Cipher carries state between init and
        // doFinal.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypted, 0, AESBytesEncryptor.IV_LENGTH));
        // Example: 48 input bytes give an IV from bytes 0–15 and 32 ciphertext bytes from 16–47. A
        // wrong key or damaged data usually fails the padding check here and throws.
        return cipher.doFinal(encrypted, AESBytesEncryptor.IV_LENGTH, encrypted.length - AESBytesEncryptor.IV_LENGTH);
    }

    public static class Factory {
        public AESBytesDecryptor create(final SecretKey key) {
            return new AESBytesDecryptor(key);
        }
    }
}
