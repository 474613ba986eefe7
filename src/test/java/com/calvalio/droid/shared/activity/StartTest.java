package com.calvalio.droid.shared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.NearbyScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5040);
        here.setLongitude(-73.5715);
        shadowOf(lm).simulateLocation(here);
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class, toMain).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.screen);
        assertTrue(String.valueOf(screen), screen instanceof NearbyScreen);

        // job 2 is remembered: the next start goes straight to the main screen
        SplashActivityDefault again = Robolectric.buildActivity(SplashActivityDefault.class).setup().get();
        assertEquals(TransitActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
