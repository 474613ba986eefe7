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
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.Purchases;

import java.time.Duration;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21 and 22: the Royale paywall and the app-theme picker, opened as Settings opens them. */
@RunWith(RobolectricTestRunner.class)
public class RoyaleJobsTest {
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

    private static String screen(TransitActivity a, Class<?> c) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
        assertNotNull(c.getSimpleName(), f);
        return texts(f.requireView());
    }

    @Test
    public void paywallOffersTheStoreProductsAndStaysUnpaid() throws JSONException {
        Purchases.addStoreOffering(new Offering("royale", "Royale", List.of(new Package("monthly", PackageType.MONTHLY,
                new SkuDetails("{\"productId\":\"royale_monthly\",\"type\":\"subs\",\"title\":\"Royale monthly\",\"price\":\"$4.99\","
                        + "\"price_amount_micros\":4990000,\"price_currency_code\":\"CAD\",\"subscriptionPeriod\":\"P1M\"}"), "royale"))), true);
        TransitActivity activity = start();
        TransitApp.getComponent().screenNavigator().showUpsell(UpsellScreen.AnalyticSource.SETTINGS);
        idle(1);
        assertTrue(screen(activity, UpsellScreen.class).contains("Loading prices"));
        idle(6);
        String shown = screen(activity, UpsellScreen.class);
        assertTrue(shown, shown.contains("$4.99"));
        assertTrue(shown, shown.contains("Restore purchases"));
        assertFalse(TransitLib.isSubscribedToRoyale());
    }

    @Test
    public void themePickerTellsNonMembersThemesAreRoyale() {
        TransitActivity activity = start();
        TransitApp.getComponent().screenNavigator().showAppThemePicker(AppThemePickerScreen.AnalyticSource.SETTINGS);
        idle(1);
        String shown = screen(activity, AppThemePickerScreen.class);
        assertTrue(shown, shown.contains("Themes are a Royale feature"));
    }
}
