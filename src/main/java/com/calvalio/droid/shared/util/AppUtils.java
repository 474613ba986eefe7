/*
 * Holds app-wide helpers: dropping image and marker caches under memory pressure, showing or
 * hiding the soft keyboard, and routing a location-settings failure to a recovery screen.
 * handleResolutionResult picks the path from a result code. For one code it hands off to
 * startResolution, which expects error[0] to be a ResolvableApiException and the context to be an
 * Activity.
 */
package com.calvalio.droid.shared.util;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppUtils {
    public static void releaseMemory(int trimLevel) {
        try {
            // Caches are dropped only at TRIM_MEMORY_MODERATE or a more severe level, and any
            // exception raised while clearing is swallowed.
            if (trimLevel >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                ImageLoader.clearCache();
                ImageLoader.clearCache();
                MapMarkerRenderer.clearCache();
            }
        } catch (Exception ignored) {
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void startResolution(Context context, Exception[] error) {
        // A null or empty array does nothing. A failed cast or launch is logged to Crashlytics
        // instead of propagating. The activity gets 86 back as the request code.
        if (error != null && error.length > 0) {
            try {
                ((ResolvableApiException) error[0]).startResolutionForResult((Activity) context, 86);
            } catch (Exception e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("Cannot start the settings (custom rom?)");
                crashlytics.recordException(e);
            }
        }
    }

    public static void handleResolutionResult(Context context, int resultCode, Exception[] error) {
        // Code 6 relaunches the resolution dialog, 8502 opens the system location settings and
        // ignores any launch failure, and 90 requests the location permission. Every other code
        // does nothing.
        if (resultCode == 6) {
            startResolution(context, error);
        } else if (resultCode == 8502) {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else if (resultCode == 90) {
            PermissionUtility permissionUtility = new PermissionUtility(context);
            permissionUtility.requestPermission(PermissionUtility.PermissionType.LOCATION);
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme together with this app's package name targets the app's own details
        // page in system settings.
        appSettingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(appSettingsIntent);
    }
}
