/*
 * Picks, loads or creates the app's encryption key and records which kind was made in
 * SharedPreferences under encryption_key_mode. getKey first tries to load a key of the saved mode,
 * and when that gives nothing it clears the saved mode and calls createKey, which builds a new key
 * and saves its mode ordinal. Both methods lock on the class, so concurrent first calls cannot
 * create two keys.
 */
package com.calvalio.droid.shared.model.store;

import android.content.SharedPreferences;
import android.os.Build;

import com.calvalio.droid.shared.model.store.EncryptionKey.EncryptionMode;

public class EncryptionKeyFactory {
    /**
     * Fixed to false, so createKey never reads the saved mode and always chooses a mode by SDK
     * level.
     */
    public static boolean isKeyStoreEnabled() {
        return false;
    }

    public static synchronized EncryptionKey getKey(SharedPreferences preferences) {
        EncryptionKey key = null;
        // Reads the saved mode ordinal, with -1 when none is saved, which getMode turns into NONE
        // and so loads nothing.
        EncryptionMode mode = EncryptionMode.getMode(preferences.getInt("encryption_key_mode", -1));
        try {
            switch (mode) {
                case MARSHMALLOW:
                    key = KeyStoreEncryptionKey.loadKey();
                    break;
                case JELLY_BEAN_MR2:
                case PRE_JELLY_BEAN_MR2:
                    key = LegacyEncryptionKey.loadKey(preferences);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        // Any load failure is swallowed above and leaves key null, so a fresh key replaces it;
        // values encrypted under the old key will not decrypt with the new one.
        if (key == null) {
            if (!isKeyStoreEnabled()) {
                preferences.edit().remove("encryption_key_mode").commit();
            }
            key = createKey(preferences);
        }
        return key;
    }

    /**
     * Returns null if creation throws, and in that case saves no mode.
     */
    protected static synchronized EncryptionKey createKey(SharedPreferences preferences) {
        EncryptionKey key = null;
        try {
            EncryptionMode mode = EncryptionMode.NONE;
            if (isKeyStoreEnabled()) {
                mode = EncryptionMode.getMode(preferences.getInt("encryption_key_mode", -1));
            }
            if (mode == EncryptionMode.NONE) {
                // On API 23 and later this picks the Android KeyStore key, and otherwise the key
                // kept in preferences.
                mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? EncryptionMode.MARSHMALLOW : EncryptionMode.JELLY_BEAN_MR2;
            }
            switch (mode) {
                case PRE_JELLY_BEAN_MR2:
                case JELLY_BEAN_MR2:
                    key = LegacyEncryptionKey.create(preferences);
                    break;
                case MARSHMALLOW:
                    key = KeyStoreEncryptionKey.create();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        if (key != null) {
            // LegacyEncryptionKey.create reports PRE_JELLY_BEAN_MR2, so on older devices ordinal 1
            // is saved, and on API 23 and later MARSHMALLOW saves 3.
            preferences.edit().putInt("encryption_key_mode", key.mode.ordinal()).commit();
        }
        return key;
    }
}
