package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored AES-GCM encrypted, each with its own random nonce. The key is
 * made once per install and kept in a private preference file of its own. Values are read back as
 * the strings they were stored as.
 */
public class EncryptedPreferences {
    private static final String FILE = "encrypted_preferences";
    private static final String KEY_FILE = "encrypted_preferences_key";
    private static final int NONCE_LENGTH = 12;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public EncryptedPreferences(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        key = new SecretKeySpec(loadKey(context), "AES");
    }

    private static synchronized byte[] loadKey(Context context) {
        SharedPreferences keyPreferences = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = keyPreferences.getString("key", null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        keyPreferences.edit().putString("key", Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
        return bytes;
    }

    /**
     * Stores the value's string form; a null value removes the key. True once the value is written.
     */
    public boolean put(String name, Object value) {
        if (value == null) {
            remove(name);
            return true;
        }
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            byte[] stored = new byte[NONCE_LENGTH + sealed.length];
            System.arraycopy(nonce, 0, stored, 0, NONCE_LENGTH);
            System.arraycopy(sealed, 0, stored, NONCE_LENGTH, sealed.length);
            return preferences.edit().putString(name, Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not encrypt preference " + name, e);
        }
    }

    public boolean putInt(String name, int value) {
        return put(name, value);
    }

    public boolean putBoolean(String name, boolean value) {
        return put(name, value);
    }

    /**
     * A missing value, or one that no longer decrypts, gives the default.
     */
    public String getString(String name, String defaultValue) {
        String stored = preferences.getString(name, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, NONCE_LENGTH));
            byte[] plain = cipher.doFinal(bytes, NONCE_LENGTH, bytes.length - NONCE_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /** A missing value, or one that is not a number, gives the default. */
    public int getInt(String name, int defaultValue) {
        String value = getString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A missing value gives the default; a stored one is true only when it reads "true". */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public boolean contains(String name) {
        return preferences.contains(name);
    }

    public void remove(String name) {
        preferences.edit().remove(name).apply();
    }
}
