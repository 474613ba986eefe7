/*
 * Decides where a cold start goes once the splash layout is showing. onCreate applies the theme,
 * sets up TransitLib and migrates preferences. If that setup fails to link its native code, it
 * records the error and shows a blocking dialog whose only button opens the system settings, and
 * it navigates nowhere. Otherwise shouldShowOnboarding chooses between launching
 * TransitOnboardingActivity at once or, after 300 ms, TransitActivity, which also finishes the
 * splash.
 */
package com.calvalio.droid.shared.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.util.PreferenceMigration;
import com.calvalio.droid.shared.util.ThemeHelper;

import preferences.AppPreferences;

public class SplashActivityDefault extends AppCompatActivity {
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        startActivity(intent);
    }

    private void continueToTransit() {
        this.openTransitActivity();
    }

    private void openTransitActivity() {
        try {
            this.startActivity(new Intent(this, TransitActivity.class));
            // Passing zero for both animations drops the transition so the screens swap in place;
            // finish then removes the splash from the back stack.
            this.overridePendingTransition(0, 0);
            this.finish();
            return;
        }
        catch (IllegalArgumentException ex) {}
    }

    /**
     * True only for flagship builds, and then when the stored start_onboarding flag is set or
     * onboarding is not yet complete. E.g. flag false, completed true, flagship true gives (false
     * || false) && true = false; flagship false gives false whatever the other two hold.
     */
    protected boolean shouldShowOnboarding(final SharedPreferences sharedPreferences, final TransitLib transitLib) {
        final boolean startOnboarding = sharedPreferences.getBoolean("start_onboarding", false);
        final boolean flagship = transitLib.isFlagship();
        return (startOnboarding || !transitLib.hasCompletedOnboarding()) && flagship;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        ThemeHelper.applyTheme(this);
        this.setContentView(R.layout.activity_splashscreen);
        final SharedPreferences preferences = AppPreferences.getDefaultSharedPreferences(this);
        TransitLib instance;
        try {
            instance = TransitLib.getInstance(this);
            instance.onResume(0, 1);
            PreferenceMigration.migrateIfNeeded(this, preferences);
        }
        catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            FirebaseCrashlytics.getInstance().recordException(unsatisfiedLinkError);
            new AlertDialog.Builder(this, R.style.DialogStyle)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_with_update)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> this.openAppSettings(dialog, which)).show();
            return;
        }
        if(this.shouldShowOnboarding(preferences, instance)){
            // Storing the flag first means later launches still satisfy shouldShowOnboarding while
            // it stays set, even after onboarding counts as completed.
            preferences.edit().putBoolean("start_onboarding", true).apply();
            this.startActivity(new Intent(this, TransitOnboardingActivity.class));//起这个，不起transit
            this.overridePendingTransition(0, 0);
            return;
        }
        // The no-argument Handler uses this thread's looper, so continueToTransit runs on the main
        // thread 300 ms later.
        new Handler().postDelayed(this::continueToTransit, 300L);
    }
}
