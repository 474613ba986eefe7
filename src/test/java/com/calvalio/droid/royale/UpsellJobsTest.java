package com.calvalio.droid.royale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.Purchases;

import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: the paywall, opened from the profile's Royale ad; a purchase is refused as unpaid and Royale stays locked. */
@RunWith(RobolectricTestRunner.class)
public class UpsellJobsTest {
    private static TransitActivity start() {
        TransitActivity activity = Robolectric.buildActivity(TransitActivity.class).setup().get();
        idle(1);
        return activity;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(1);
        }
    }

    /** The first shown view with this id, or of this class. */
    private static View shown(View v, int id, Class<?> c) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id || c.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id, c);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String screen(TransitActivity a, Class<?> c) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
        assertNotNull(c.getSimpleName(), f);
        return texts(f.requireView());
    }

    @Test
    public void paywallListsTheStoresProductsAndAPurchaseIsRefusedAsUnpaid() throws Exception {
        SkuDetails monthly = new SkuDetails("{\"productId\":\"royale.monthly\",\"type\":\"subs\",\"price\":\"$4.99\","
                + "\"price_amount_micros\":4990000,\"price_currency_code\":\"CAD\",\"title\":\"Royale monthly (Transit)\","
                + "\"description\":\"All of Royale\",\"subscriptionPeriod\":\"P1M\"}");
        Purchases.addStoreOffering(new Offering("default", "Royale", Collections.singletonList(
                new com.revenuecat.purchases.Package("$rc_monthly", PackageType.MONTHLY, monthly, "default"))), true);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = app.getSystemService(android.location.LocationManager.class);
        shadowOf(lm).setProviderEnabled("gps", true);
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(45.5040);
        here.setLongitude(-73.5715);
        shadowOf(lm).simulateLocation(here);
        TransitActivity activity = start();
        activity.getSupportFragmentManager().findFragmentById(R.id.screen).requireView().findViewById(R.id.avatarView).performClick();
        idle(2);
        shown(activity.getSupportFragmentManager().findFragmentById(R.id.screen).requireView(), R.id.expandedButton, Void.class).performClick();
        // the store's products reach the core 5 s after they arrive; the view model's work runs on background threads
        String[] paywall = {""};
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("UpsellScreen") != null
                && (paywall[0] = screen(activity, UpsellScreen.class)).contains("Royale monthly"));
        assertTrue(paywall[0], paywall[0].contains("$4.99"));

        shown(activity.getSupportFragmentManager().findFragmentByTag("UpsellScreen").requireView(), R.id.upsellButtonLayout, Void.class).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        View refused = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(refused), texts(refused).contains("Purchase failed"));
        assertFalse(TransitLib.isSubscribedToRoyale());
        TransitApp.getComponent().screenNavigator().showAppThemePicker(AppThemePickerScreen.AnalyticSource.SETTINGS);
        idle(1);
        assertTrue(screen(activity, AppThemePickerScreen.class).contains("Themes are a Royale feature"));
    }
}
