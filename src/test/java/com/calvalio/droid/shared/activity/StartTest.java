package com.calvalio.droid.shared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.search.SearchScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash routes a fresh install to onboarding, and onboarding, once done, to the main screen; the lines at a stop from the search for the location. */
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

        // the onboarding is remembered: the next start goes straight to the main screen
        SplashActivityDefault again = Robolectric.buildActivity(SplashActivityDefault.class).setup().get();
        assertEquals(TransitActivity.class.getName(), next(again).getComponent().getClassName());
    }

    /** "Not now": the app asks where the user is; the stop picked there is the location, and Nearby lists the lines at it. */
    @Test
    public void withoutLocationTheStopPickedInTheSearchListsItsLines() {
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class, new Intent().putExtra("IS_FROM_ONBOARDING", true)).setup().get();
        JobTests.await("the search for the location", () -> screen(main) instanceof SearchScreen && screen(main).getView() != null
                && JobTests.texts(screen(main).getView()).contains("Choose on map"));
        JobTests.run(10); // the result list holds rows after its first for a second (of the app's clock and the real one)
        ((EditText) screen(main).requireView().findViewById(R.id.singleSearchEditText)).setText("sherbrooke / saint-l");
        JobTests.tap(JobTests.await("the stop found", () -> JobTests.find(screen(main).requireView(), "Sherbrooke / Saint-Laurent")));
        String lines = JobTests.await("Nearby at the stop", () -> screen(main) instanceof NearbyScreen && screen(main).getView() != null
                && JobTests.texts(screen(main).getView()).contains("Stop: Sherbrooke / Saint-Laurent") ? JobTests.texts(screen(main).getView()) : null);
        assertTrue(lines, lines.contains("24\n") && lines.contains("55\n"));
    }

    /** Onboarding made again (a rotation, a theme change) still takes the user on. */
    @Test
    public void recreatedOnboardingStillGoesOn() {
        org.robolectric.android.controller.ActivityController<TransitOnboardingActivity> onboarding = Robolectric.buildActivity(TransitOnboardingActivity.class).setup();
        onboarding.recreate();
        onboarding.get().findViewById(R.id.tv_not_now).performClick();
        assertEquals(TransitActivity.class.getName(), next(onboarding.get()).getComponent().getClassName());
    }

    private static Fragment screen(TransitActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    @Test
    public void onboardingBusFollowsTheNightTheme() {
        TransitOnboardingActivity onboarding = Robolectric.buildActivity(TransitOnboardingActivity.class).setup().get();
        com.airbnb.lottie.LottieAnimationView bus = onboarding.findViewById(R.id.animation_view);
        // Lottie parses the file on its own thread
        com.airbnb.lottie.LottieComposition day = JobTests.await("the day bus shows", () -> bus.getComposition() != null && !bus.getComposition().getLayers().isEmpty() ? bus.getComposition() : null);

        // the device turns to night: the onboarding swaps in the night bus (a missing file threw here)
        android.content.res.Configuration night = new android.content.res.Configuration(onboarding.getResources().getConfiguration());
        night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES | android.content.res.Configuration.UI_MODE_TYPE_NORMAL;
        onboarding.onConfigurationChanged(night);
        JobTests.await("the night bus shows", () -> bus.getComposition() != null && bus.getComposition() != day);
    }
}
