/*
 * Sets up the application process. onCreate applies the saved theme, runs a one-time cache cleanup
 * and loads device ids, then configures crash reporting, analytics and purchases with the open id.
 * It also builds the static dependency component, loads the native library, swaps the default
 * fonts, registers for push and starts the SDK for the last saved feed. Home-screen widgets are
 * kept in step by broadcasting updates on configuration changes. The static component is shared
 * through getComponent and is replaced each time onCreate runs, while buildComponent creates one
 * only if none exists.
 */
package com.calvalio.droid.shared;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belsavik.justride.sdk.AndroidJustRideSdk;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.common.PlatformInfo;
import com.calvalio.droid.notifications.loader.NotificationLoader;
import com.calvalio.droid.shared.core.BillingUtilities;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.util.EncryptedPreferences;
import com.calvalio.droid.shared.util.FontUtility;
import com.calvalio.droid.shared.util.PushMessaging;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.util.UdidManager;
import com.calvalio.droid.widget.nearby_widget.provider.TransitAppWidgetProvider;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import analytics.AnalyticsClient;
import analytics.AnalyticsFactory;
import analytics.TrackingConfig;

import filters.PackageFilter;

import widget.eta.EtaWidgetProvider;

import preferences.AppPreferences;

public class TransitApp extends Application {
    private Disposable disposable;
    /**
     * Null until onCreate or buildComponent builds it.
     */
    private static TransitInjector component;

    /**
     * Deletes ZoomTables.data from the files directory once per install. A marker key in its own
     * preferences file is written after the delete attempt, whether or not the file existed, and
     * skips the work on later launches. Errors are swallowed so startup goes on.
     */
    private void clearStaleZoomTables() {
        try {
            SharedPreferences prefs = getSharedPreferences("issue_google_map_20200423", MODE_PRIVATE);
            if (!prefs.contains("fixed")) {
                File zoomTable = new File(getFilesDir() + "/" + "ZoomTables.data");
                zoomTable.delete();

                prefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception ignore) {
        }
    }

    public static TransitInjector getComponent() {
        return component;
    }

    private void initBelsavikSdk() {
        EncryptedPreferences encryptedPreferences = new EncryptedPreferences(this);
        // -1 means no feed was saved, and then the SDK is not started at all.
        int feedId = encryptedPreferences.getInt("BELSAVIK_LAST_TICKET_FEED", -1);
        if (feedId != -1) {
            InputStream inputStream = null;
            try {
                // The asset name comes from the feed id, so feed 12 opens 12.justrideconfig.
                // Failures are only recorded to the crash reporter, and the stream is closed in
                // finally either way.
                inputStream = getAssets().open(feedId + ".justrideconfig");
                AndroidJustRideSdk.builder()
                        .application(this)
                        .configuration(inputStream)
                        .build();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ioException) {
                        FirebaseCrashlytics.getInstance().recordException(ioException);
                    }
                }
            }
        }
    }

    private void registerPushToken(String token) {
        NotificationLoader.registerPushToken(getPackageName(), token);
    }

    /**
     * Only refreshes ETA widgets, and returns early when none are placed.
     */
    public static void checkPlayServices(Context context) {
        if (EtaWidgetProvider.hasNoWidgets(context))
            return;

        EtaWidgetProvider.refreshAll(context);
    }

    /**
     * Replaces Typeface.DEFAULT, DEFAULT_BOLD and the sDefaults array by reflection, so text
     * without an explicit font uses the app fonts. The array order regular, bold, italic, bold
     * italic matches the Typeface style constants 0 to 3. Any failure, such as a missing field, is
     * swallowed and leaves the platform fonts in place.
     */
    private void overrideDefaultTypefaces() {
        try {
            Typeface titleBold = FontUtility.getBoldTypeface(getBaseContext());
            Typeface bodyRegular = FontUtility.getRegularTypeface(getBaseContext());

            Typeface sBodyItalic = Typeface.create(FontUtility.getRegularTypeface(getBaseContext()), Typeface.ITALIC);
            Typeface sTitleBoldItalic = Typeface.create(FontUtility.getBoldTypeface(getBaseContext()), Typeface.ITALIC);

            Field defaultFont = Typeface.class.getDeclaredField("DEFAULT");
            defaultFont.setAccessible(true);
            defaultFont.set(null, bodyRegular);

            Field defaultFontBold = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            defaultFontBold.setAccessible(true);
            defaultFontBold.set(null, titleBold);

            Field defaultsFields = Typeface.class.getDeclaredField("sDefaults");
            defaultsFields.setAccessible(true);
            defaultsFields.set(null, new Typeface[]{
                    bodyRegular,
                    titleBold,
                    sBodyItalic,
                    sTitleBoldItalic
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the component only if none exists yet, then returns the shared instance.
     */
    public TransitInjector buildComponent() {
        if (component == null) {
            TransitComponentImpl.Builder builder = TransitComponentImpl.builder();

            builder.module(new TransitAppModule(this));
            component = builder.build();
        }
        return component;
    }

    public void refreshWidgets() {
        updateWidgets();
        checkPlayServices(getApplicationContext());
    }

    public void updateWidgets() {
        if (TransitAppWidgetProvider.hasNoWidgets(getApplicationContext()))
            return;

        // Sends the standard update broadcast straight to TransitAppWidgetProvider, carrying every
        // widget id it owns.
        Intent widgetUpdateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, TransitAppWidgetProvider.class);
        ComponentName provider = new ComponentName(this, TransitAppWidgetProvider.class);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(this).getAppWidgetIds(provider));
        sendBroadcast(widgetUpdateIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-renders both kinds of widget after any configuration change.
        refreshWidgets();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Preferences are set up and the saved theme is applied first, overriding attributes
        // already set, before any other start-up work.
        AppPreferences.init(this);
        int theme = ThemeHelper.getSavedThemeResId(this);
        getTheme().applyStyle(theme, true);

        clearStaleZoomTables();
        // Ids must be loaded before getOpenUdid is called; the same id then serves as the
        // crash-reporting user id, the analytics id and the purchases app user id.
        UdidManager.loadUdids(this);
        String udid = UdidManager.getOpenUdid();

        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.setCrashlyticsCollectionEnabled(true);
        instance.setUserId(udid);

        PackageFilter.setAllowedPackages(new String[]{"com.calvalio"});

        // Device, location and network data are restricted before the client is initialized; the
        // minimum session interval of 60 * 1000 ms is one minute.
        TrackingConfig kameloeonSettings = new TrackingConfig();
        kameloeonSettings.restrictDeviceData();
        kameloeonSettings.restrictLocationData();
        kameloeonSettings.restrictNetworkData();
        AnalyticsClient kameloeonPublisher = AnalyticsFactory.getClient();
        kameloeonPublisher.setTrackingConfig(kameloeonSettings);
        kameloeonPublisher.initialize(this, "YOUR_ANALYTICS_API_KEY", udid);
        kameloeonPublisher.enableTracking();
        kameloeonPublisher.trackLifecycle(this);
        kameloeonPublisher.setMinSessionIntervalMillis(60 * 1000);

        Purchases.setDebugLogsEnabled(false);
        Purchases.configure(this, "YOUR_REVENUECAT_API_KEY", udid);

        String version = "5.9.18";
        Purchases.setPlatformInfo(new PlatformInfo("Flagship", version));

        // Built on every onCreate, replacing any component that buildComponent made earlier.
        TransitComponentImpl.Builder builder = TransitComponentImpl.builder();
        builder.module(new TransitAppModule(this));
        component = builder.build();

        // A missing native library is ignored, so start-up carries on without it.
        try {
            TransitLib.getInstance(this);
        } catch (UnsatisfiedLinkError ignore) {
        }

        overrideDefaultTypefaces();
        FirebaseFirestore.getInstance().disableNetwork();
        PushMessaging.fetchToken(this, this::registerPushToken);
        initBelsavikSdk();

        // Kept so that onTerminate can dispose of the subscription.
        disposable = BillingUtilities.observeSubscriptionStatus().subscribe();
    }

    @Override
    public void onTerminate() {
        disposable.dispose();
        super.onTerminate();
    }
}
