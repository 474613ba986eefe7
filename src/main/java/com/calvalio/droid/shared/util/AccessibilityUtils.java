/*
 * Reads system accessibility settings to report whether colour inversion or colour correction is
 * on, or whether any accessibility service matching a feedback mask is enabled. A null argument or
 * a missing setting counts as off, and only a stored value of 1 counts as enabled.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {
    public static boolean isColorInversionEnabled(Context context) {
        int enabled;
        if (context != null) {
            try {
                enabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_display_inversion_enabled");
            } catch (Settings.SettingNotFoundException e) {
                // When the secure inversion key is absent, the system "high_contrast" value is
                // read instead, with a default of 0 so that a missing key also means disabled.
                enabled = Settings.System.getInt(context.getContentResolver(), "high_contrast", 0);
            }
        } else {
            enabled = 0;
        }
        boolean isEnabled = enabled == 1;
        new StringBuilder().append("inversion  or negative colour is ").append(isEnabled ? "enabled" : "disabled");
        return isEnabled;
    }

    public static boolean hasEnabledAccessibilityService(AccessibilityManager manager) {
        // The value 1 is passed as the feedback-type mask, and a null manager yields false instead
        // of throwing.
        return manager != null && !manager.getEnabledAccessibilityServiceList(1).isEmpty();
    }

    public static boolean isDaltonizerEnabled(Context context) {
        int enabled;
        if (context != null) {
            try {
                enabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_display_daltonizer_enabled");
            } catch (Settings.SettingNotFoundException e) {
                enabled = 0;
            }
        } else {
            enabled = 0;
        }
        boolean isEnabled = enabled == 1;
        new StringBuilder().append("Daltonizer is ").append(isEnabled ? "enabled" : "disabled");
        return isEnabled;
    }
}
