/*
 * Handles a 256-bit AES key that is kept base64-encoded in SharedPreferences and used with
 * AES/CBC/PKCS5Padding. create makes and saves a key, and loadKey rebuilds it from the saved text.
 * Unlike the KeyStore variant, encrypt and decrypt throw cipher exceptions to the caller rather
 * than returning null.
 */
package com.calvalio.droid.shared.model.store;

import android.content.SharedPreferences;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LegacyEncryptionKey extends EncryptionKey {

    protected static SecretKey generateSecretKey(SharedPreferences preferences) throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256);
        SecretKey key = keyGen.generateKey();
        // commit writes synchronously, so the key is saved before create returns and loadKey can
        // find it on the next run.
        preferences.edit().putString("pre_jelly_bean_encrypted_key", EncryptionKey.encodeBase64(key.getEncoded())).commit();
        return key;
    }

    public LegacyEncryptionKey(SecretKey secretKey, EncryptionMode mode) {
        super(secretKey, mode);
    }

    public static EncryptionKey create(SharedPreferences preferences) throws NoSuchAlgorithmException {
        // The mode is always PRE_JELLY_BEAN_MR2, even when the factory asked for JELLY_BEAN_MR2.
        return new LegacyEncryptionKey(generateSecretKey(preferences), EncryptionMode.PRE_JELLY_BEAN_MR2);
    }

    public static EncryptionKey loadKey(SharedPreferences preferences) {
        // If the saved key is missing or malformed, this throws, and EncryptionKeyFactory.getKey
        // catches it and creates a new key.
        SecretKeySpec key = new SecretKeySpec(EncryptionKey.decodeBase64(preferences.getString("pre_jelly_bean_encrypted_key", null)), "AES");
        return new LegacyEncryptionKey(key, EncryptionMode.PRE_JELLY_BEAN_MR2);
    }

    @Override
    public String encrypt(String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The CBC block size is 16, so the random IV is 16 bytes and encodes to 22 characters.
        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(1, new SecretKeySpec(this.secretKey.getEncoded(), "AES"), ivParams);
        byte[] encrypted = cipher.doFinal(value.getBytes(CHARSET));
        // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte value gives 16 cipher bytes
        // and the result is 22 characters, a bar, then 22 more.
        return String.format("%s%s%s", new Object[]{EncryptionKey.encodeBase64(iv), "|", EncryptionKey.encodeBase64(encrypted)});
    }

    @Override
    public String decrypt(String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(this.secretKey.getEncoded(), "AES");
        String[] parts = value.split("\\|");
        // Requires exactly the iv|ciphertext form; any other shape throws
        // InvalidAlgorithmParameterException before any decoding.
        if (parts.length != 2) {
            throw new InvalidAlgorithmParameterException();
        }
        byte[] iv = EncryptionKey.decodeBase64(parts[0]);
        byte[] encrypted = EncryptionKey.decodeBase64(parts[1]);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, key, new IvParameterSpec(iv));
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, EncryptionKey.CHARSET);
    }
}
