package com.calvalio.droid.shared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.nearby.NearbyScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the splash routes a fresh install to onboarding, and onboarding, once done, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Intent next(android.app.Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void freshInstallOnboardsThenRemembersAndShowsNearby() {
        SplashActivityDefault splash = Robolectric.buildActivity(SplashActivityDefault.class).setup().get();
        Intent toOnboarding = next(splash);
        assertEquals(TransitOnboardingActivity.class.getName(), toOnboarding.getComponent().getClassName());

        TransitOnboardingActivity onboarding = Robolectric.buildActivity(TransitOnboardingActivity.class, toOnboarding).setup().get();
        onboarding.findViewById(R.id.tv_not_now).performClick();
        Intent toMain = next(onboarding);
        assertEquals(TransitActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("IS_FROM_ONBOARDING", false));

        // the user allows location, and the device stands downtown, where the sample feed's lines run
        JobTests.locateAt(45.5040, -73.5715);
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.screen);
        assertTrue(String.valueOf(screen), screen instanceof NearbyScreen);

        // job 2 is remembered: the next start goes straight to the main screen
        SplashActivityDefault again = Robolectric.buildActivity(SplashActivityDefault.class).setup().get();
        assertEquals(TransitActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void onboardingBusFollowsTheNightTheme() {
        TransitOnboardingActivity onboarding = Robolectric.buildActivity(TransitOnboardingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        com.airbnb.lottie.LottieAnimationView bus = onboarding.findViewById(R.id.animation_view);
        com.airbnb.lottie.LottieComposition day = bus.getComposition();
        assertTrue("the day bus shows", day != null && !day.getLayers().isEmpty());

        // the device turns to night: the onboarding swaps in the night bus (a missing file threw here)
        android.content.res.Configuration night = new android.content.res.Configuration(onboarding.getResources().getConfiguration());
        night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES | android.content.res.Configuration.UI_MODE_TYPE_NORMAL;
        onboarding.onConfigurationChanged(night);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the night bus shows", bus.getComposition() != null && bus.getComposition() != day);
    }
}
