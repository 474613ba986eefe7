/*
 * Drives the app under Robolectric through its Royale upsell. One test opens the paywall from the
 * user's pages, taps its buy button, then checks the failure dialog, the unchanged subscription
 * and the still locked theme picker. The other leaves onboarding for the main activity and
 * restarts it an hour later to meet the interstitial upsell. Both read screens as joined text,
 * found by the fragment's simple class name as its tag.
 */
package com.calvalio.droid.royale;

import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;

import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.activity.TransitOnboardingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The paywall, opened from the profile's Royale ad; a purchase is refused as unpaid and Royale stays locked; the interstitial upsell. */
@RunWith(RobolectricTestRunner.class)
public class UpsellJobsTest {
    /**
     * setup() takes the activity through create, start and resume; the idle then runs work it
     * posted while starting, before any lookup.
     */
    private static TransitActivity start() {
        TransitActivity activity = Robolectric.buildActivity(TransitActivity.class).setup().get();
        idle(1);
        return activity;
    }

    /**
     * Runs every main-looper task due within the span on the looper's clock; background threads
     * are not waited for, which is what await is for.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String screen(TransitActivity a, Class<?> c) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
        // A missing screen fails here with its class name rather than a NullPointerException.
        assertNotNull(c.getSimpleName(), f);
        return texts(f.requireView());
    }

    @Test
    public void paywallListsTheStoresProductsAndAPurchaseIsRefusedAsUnpaid() throws Exception {
        locateAt(45.5040, -73.5715);
        TransitActivity activity = start();
        // Nearby's avatar opens the user's pages; two seconds let that change of screen finish
        // before its views are searched.
        activity.getSupportFragmentManager().findFragmentById(R.id.screen).requireView().findViewById(R.id.avatarView).performClick();
        idle(2);
        // Only a shown expandedButton is tapped, so a hidden view with the same id is passed over.
        find(activity.getSupportFragmentManager().findFragmentById(R.id.screen).requireView(), v -> v.isShown() && v.getId() == R.id.expandedButton).performClick();
        // the store's products reach the core 5 s after they arrive; the view model's work runs on background threads
        String[] paywall = {""};
        // The one-slot array keeps the last text read inside the lambda, so the next assertion can
        // print it on failure.
        await("the paywall's products", () -> activity.getSupportFragmentManager().findFragmentByTag("UpsellScreen") != null
                && (paywall[0] = screen(activity, UpsellScreen.class)).contains("Royale monthly"));
        // the store's offering (offerings.txt beside the RevenueCat stand-in): its products and prices
        assertTrue(paywall[0], paywall[0].contains("$4.99") && paywall[0].contains("Royale yearly") && paywall[0].contains("$39.99"));

        find(activity.getSupportFragmentManager().findFragmentByTag("UpsellScreen").requireView(), v -> v.isShown() && v.getId() == R.id.upsellButtonLayout).performClick();
        // The refusal comes as a dialog, so the newest one Robolectric recorded is read.
        await("the purchase refused", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Purchase failed"));
        // A refused purchase must leave the subscription off, and themes still locked.
        assertFalse(TransitLib.isSubscribedToRoyale());
        TransitApp.getComponent().screenNavigator().showAppThemePicker(AppThemePickerScreen.AnalyticSource.SETTINGS);
        idle(1);
        assertTrue(screen(activity, AppThemePickerScreen.class).contains("Themes are a Royale feature"));
    }

    /** A new user onboards; the interstitial upsell comes at the app's next start (an hour on), once, and back dismisses it. */
    @Test
    public void interstitialUpsellShowsOnceAtTheSecondStartAfterOnboardingAndIsDismissed() throws Exception {
        locateAt(45.5040, -73.5715);
        TransitOnboardingActivity onboarding = Robolectric.buildActivity(TransitOnboardingActivity.class).setup().get();
        onboarding.findViewById(R.id.tv_not_now).performClick();
        idle(1);
        // The main activity is built from the intent that onboarding started, so it starts as
        // after Not now.
        ActivityController<TransitActivity> app = Robolectric.buildActivity(TransitActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup();
        TransitActivity activity = app.get();
        // Called by hand at each start; the six seconds then pass any delayed work, and no upsell
        // may show on this first start.
        activity.onEnterAnimationComplete();
        idle(6);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InterstitialUpsellScreen"));

        // Backgrounds the same activity, moves the system clock an hour on, then brings it back.
        Runnable reopen = () -> {
            app.pause().stop();
            ShadowSystemClock.advanceBy(Duration.ofHours(1));
            app.restart().resume();
            activity.onEnterAnimationComplete();
        };
        reopen.run();
        // the store's offering's first product, with its price
        await("the interstitial upsell", () -> activity.getSupportFragmentManager().findFragmentByTag("InterstitialUpsellScreen") != null
                && screen(activity, InterstitialUpsellScreen.class).contains("Royale monthly, $4.99"));
        // Back closes the upsell and leaves Nearby as the screen.
        activity.onBackPressed();
        idle(1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screen) instanceof NearbyScreen);
        // A second start an hour later keeps Nearby, so the upsell shows only once.
        reopen.run();
        idle(6);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screen) instanceof NearbyScreen);
    }
}
