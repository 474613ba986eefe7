package com.calvalio.droid.shared.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each outside link ends in TransitActivity with the extras its handler takes from the URI. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {
    private static Intent open(Class<? extends Activity> c, String uri) {
        Activity a = Robolectric.buildActivity(c, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TransitActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void linksCarryTheirValuesToTheMainScreen() {
        Intent route = open(TransitLaunchActivity.class, "transit://routes/42?direction_id=1");
        assertEquals(42, route.getIntExtra("routeId", -1));
        assertEquals(1, route.getIntExtra("direction_id", -1));

        Intent directions = open(TransitLaunchActivity.class, "transit://directions?to=45.5,-73.6");
        assertEquals("myl", directions.getStringExtra("from"));
        assertEquals("45.5,-73.6", directions.getStringExtra("to"));

        Intent geo = open(GeoLaunchActivity.class, "geo:45.5,-73.6?q=Jean-Talon");
        assertEquals("Jean-Talon@45.5,-73.6", geo.getStringExtra("to"));
        assertTrue(geo.getBooleanExtra("com.calvalio.droid.shared.deeplink.geoLaunch", false));

        Intent maps = open(MapsLaunchActivity.class, "https://maps.google.com/maps?saddr=45.5,-73.6&daddr=45.52,-73.58");
        assertEquals("45.5,-73.6", maps.getStringExtra("from"));
        assertEquals("45.52,-73.58", maps.getStringExtra("to"));
    }

    /** A link whose number is not one still opens the main screen, without that value. */
    @Test
    public void malformedNumbersOpenTheMainScreenWithoutThem() {
        assertEquals(-1, open(TransitLaunchActivity.class, "transit://routes/abc").getIntExtra("routeId", -1));
        Intent directions = open(TransitLaunchActivity.class, "transit://directions?to=45.5,-73.6&source_search=x");
        assertEquals("45.5,-73.6", directions.getStringExtra("to"));
        assertEquals(-1, directions.getIntExtra("source_search", -1));
    }

    /** A launch with a place's address (not a pair of coordinates) shows the main screen at once: the address is looked up aside (the sandbox's geocoder answers after 15 s). */
    @Test
    public void anAddressQueryDoesNotHoldTheMainScreen() {
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class, new Intent().putExtra("query", "Marché Jean-Talon")).setup().get();
        long start = System.nanoTime();
        main.onEnterAnimationComplete(); // the launch extras are handled
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }

    /** An experiment link does what its action says (a disable leaves an experiment that is off off); a blocked one stays off until unblocked. */
    @Test
    public void experimentLinksActAsTheirActionSays() {
        String[] actions = {"disable", "enable", "block", "enable", "unblock", "enable"};
        boolean[] on = {false, true, false, false, false, true};
        for (int i = 0; i < actions.length; i++) {
            assertTrue(open(TransitLaunchActivity.class, "transit://experiment/bike_first/" + actions[i]).getBooleanExtra("restart_required", false));
            assertEquals(actions[i], on[i], TransitLib.isExperimentActivated("bike_first"));
        }
    }
}
