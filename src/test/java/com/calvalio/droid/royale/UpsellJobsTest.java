package com.calvalio.droid.royale;

import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        locateAt(45.5040, -73.5715);
        TransitActivity activity = start();
        activity.getSupportFragmentManager().findFragmentById(R.id.screen).requireView().findViewById(R.id.avatarView).performClick();
        idle(2);
        find(activity.getSupportFragmentManager().findFragmentById(R.id.screen).requireView(), v -> v.isShown() && v.getId() == R.id.expandedButton).performClick();
        // the store's products reach the core 5 s after they arrive; the view model's work runs on background threads
        String[] paywall = {""};
        await("the paywall's products", () -> activity.getSupportFragmentManager().findFragmentByTag("UpsellScreen") != null
                && (paywall[0] = screen(activity, UpsellScreen.class)).contains("Royale monthly"));
        assertTrue(paywall[0], paywall[0].contains("$4.99"));

        find(activity.getSupportFragmentManager().findFragmentByTag("UpsellScreen").requireView(), v -> v.isShown() && v.getId() == R.id.upsellButtonLayout).performClick();
        await("the purchase refused", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Purchase failed"));
        assertFalse(TransitLib.isSubscribedToRoyale());
        TransitApp.getComponent().screenNavigator().showAppThemePicker(AppThemePickerScreen.AnalyticSource.SETTINGS);
        idle(1);
        assertTrue(screen(activity, AppThemePickerScreen.class).contains("Themes are a Royale feature"));
    }
}
