/*
 * Wraps an AES-GCM key that lives in the Android KeyStore under one fixed alias. create generates
 * the key inside the KeyStore, and loadKey fetches it again on later runs. encrypt and decrypt
 * convert between strings and base64(iv)|base64(ciphertext), returning null instead of throwing on
 * failure.
 */
package com.calvalio.droid.shared.model.store;

import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreEncryptionKey extends EncryptionKey {
    protected KeyStoreEncryptionKey(SecretKey secretKey, EncryptionMode mode) {
        super(secretKey, mode);
    }

    protected static SecretKey generateSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Randomized encryption is switched off so that encrypt may pass in its own IV; with it
        // on, the KeyStore rejects IVs supplied by the caller.
        keyGenerator.init(new KeyGenParameterSpec.Builder("marshmallow_aes_alias", 3).setBlockModes("GCM").setRandomizedEncryptionRequired(false).setUserAuthenticationRequired(false).setEncryptionPaddings("NoPadding").build());
        return keyGenerator.generateKey();
    }

    public static EncryptionKey loadKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded with a null parameter before entries can be read.
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry("marshmallow_aes_alias", null);
        if (entry != null && (entry instanceof KeyStore.SecretKeyEntry)) {
            KeyStore.SecretKeyEntry keyEntry = (KeyStore.SecretKeyEntry) entry;
            if (keyEntry.getSecretKey() != null) {
                return new KeyStoreEncryptionKey(keyEntry.getSecretKey(), EncryptionMode.MARSHMALLOW);
            }
        }
        // Any entry under the alias that is not a usable secret key is removed, so a later create
        // can write a new key under the same alias.
        keyStore.deleteEntry("marshmallow_aes_alias");
        return null;
    }

    public static EncryptionKey create() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        return new KeyStoreEncryptionKey(generateSecretKey(), EncryptionMode.MARSHMALLOW);
    }

    @Override
    public String encrypt(String value) {
        try {
            byte[] bytes = value.getBytes(CHARSET);
            // A fresh random 12-byte IV is made on each call; the IV is not secret and is stored
            // in front of the ciphertext.
            byte[] spec = new byte[12];
            new SecureRandom().nextBytes(spec);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE, and 96 is the tag length in bits; doFinal appends the
            // 12-byte tag, so 5 plaintext bytes give 17 output bytes.
            cipher.init(1, this.secretKey, new GCMParameterSpec(96, spec));
            byte[] cipherText = cipher.doFinal(bytes);
            // For 5 bytes of input this returns 16 characters of IV, then the bar, then 23
            // characters of ciphertext.
            return EncryptionKey.encodeBase64(spec) + "|" + EncryptionKey.encodeBase64(cipherText);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String decrypt(String encrypted) {
        // Null or empty input returns null without trying the cipher.
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            String[] parts = encrypted.split("\\|");
            byte[] bytes;
            byte[] iv;
            if (parts.length == 2) {
                iv = EncryptionKey.decodeBase64(parts[0]);
                bytes = EncryptionKey.decodeBase64(parts[1]);
            } else {
                bytes = EncryptionKey.decodeBase64(encrypted);
                iv = new byte[12];
                Arrays.fill(iv, (byte) 0);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(2, this.secretKey, new GCMParameterSpec(96, iv));
            // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or a tag mismatch throws, which the catch
            // turns into null.
            return new String(cipher.doFinal(bytes), EncryptionKey.CHARSET);
        } catch (Exception e) {
            return null;
        }
    }
}
