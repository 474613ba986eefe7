/*
 * Moves legacy credential and account entries from plain SharedPreferences into
 * EncryptedPreferences. A key qualifies by matching a pattern or, failing that, an exact name.
 * migrateIfNeeded guards the run with a marker key and sets the marker only after the edits
 * commit. A failed commit therefore means the migration is attempted again on the next call.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceMigration {
    protected static final String[] legacyKeys = {
            "communauto_access_token",
            "communauto_refresh_token",
            "car2go_token",
            "car2go_tokenSecret",
            "car2go_account",
            "car2go_bookings",
            "car2go_username",
            "pbsc_username",
            "eightD_username",
            "pogo_username",
            "communauto_username",
            "automobile_username",
            "rideshare_oauth_tokens",
            "pogo_password",
            "pogo_customer_id",
    };
    /**
     * String.matches needs the whole key to match. The unlock_count\\d* patterns accept a bare
     * name, while the .*_\\d+ patterns need an underscore and trailing digits.
     */
    protected static final String[] legacyKeyPatterns = {
            "eightd_cookies.*_\\d+",
            "eightd_member_id.*_\\d+",
            "eightd_password.*_\\d+",
            "eightd_token.*_\\d+",
            "eightd_username.*_\\d+",
            "eightd_plan_id.*_\\d+",
            "eightd_plan_name.*_\\d+",
            "eightd_plan_expire.*_\\d+",
            "eightd_plan_max_bikes.*_\\d+",
            "eightd_unlock_count\\d*",
            "pbsc_unlock_count\\d*",
            "pbsc_member_id.*_\\d+",
            "pbsc_username.*_\\d+",
            "pbsc_password.*_\\d+",
            "pbsc_plan_name.*_\\d+",
            "pbsc_plan_expire.*_\\d+",
            "pbsc_plan_max_bikes.*_\\d+",
            "pbsc_unlock_count.*_\\d+",
            "pbsc_plan_pending.*_\\d+",
    };

    private final static String TAG = PreferenceMigration.class.getSimpleName();

    protected static boolean migrateKeys(Context context, SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(context);

        // Removals are queued in the editor and applied only at commit, so the map being iterated
        // is never changed.
        Map<String, ?> keyMap = preferences.getAll();
        for (String key : keyMap.keySet()) {
            boolean foundPattern = false;
            for (String pattern : legacyKeyPatterns) {
                if (key.matches(pattern)) {
                    foundPattern = true;
                    editor.remove(key);
                    Object value = keyMap.get(key);
                    new StringBuilder().append("Migrating key ").append(key);
                    encryptedPreferences.put(key, value);
                    break;
                }
            }

            // Exact names are checked only when no pattern matched, so each key is moved at most
            // once.
            if (!foundPattern) {
                for (String legacyKey : legacyKeys) {
                    if (key.equals(legacyKey)) {
                        new StringBuilder().append("Migrating key ").append(key);
                        encryptedPreferences.put(key, keyMap.get(key));
                        encryptedPreferences.put(key, keyMap.get(key));
                        editor.remove(legacyKey);
                        break;
                    }
                }
            }
        }
        return editor.commit();
    }

    public static boolean migrateIfNeeded(Context context, SharedPreferences preferences) {
        // The marker's presence, not its value, decides the outcome. When the marker is present,
        // nothing is read or written and the method returns true.
        if (!preferences.contains("key_user_data_migration")) {
            boolean result = migrateKeys(context, preferences);
            new StringBuilder().append("Data migration finished, succeeded: ").append(result);
            if (result) {
                preferences.edit().putBoolean("key_user_data_migration", true).commit();
            }
            return result;
        }
        return true;
    }
}
