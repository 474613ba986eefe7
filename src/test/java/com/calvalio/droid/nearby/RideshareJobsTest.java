package com.calvalio.droid.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RideshareProviderStandIn;

/** Job 15: a ride is requested from the home screen's rideshare cell (with the provider's web sign-in) and booked; a finished ride is rated and tipped from its notification. */
@RunWith(RobolectricTestRunner.class)
public class RideshareJobsTest {
    private final RideshareProviderStandIn provider = new RideshareProviderStandIn();

    @Before
    public void startProvider() throws Exception {
        provider.start();
    }

    @After
    public void stopProvider() {
        provider.stop();
    }

    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static DialogFragment dialog(TransitActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f instanceof DialogFragment);
        return (DialogFragment) f;
    }

    /** Runs the app (its background work too) until the check passes, 20 s at most. */
    private static void await(String what, java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(what, check.getAsBoolean());
    }

    private static <T extends android.view.View> T find(android.view.View root, Class<T> type, java.util.function.Predicate<T> which) {
        if (type.isInstance(root) && root.isShown() && which.test(type.cast(root))) return type.cast(root);
        if (root instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) root).getChildAt(i), type, which);
            if (found != null) return found;
        }
        return null;
    }

    private static android.view.View shown(TransitActivity main, int id) {
        android.view.View v = main.getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private static android.widget.TextView text(TransitActivity main, String part) {
        return find(main.getWindow().getDecorView(), android.widget.TextView.class, t -> t.getText().toString().contains(part));
    }

    @Test
    public void rideIsRequestedFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5008);
        here.setLongitude(-73.5750);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(here);
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class).setup().get();

        // the home screen's rideshare cell: the provider's products here
        await("rideshare cell", () -> text(main, "Standard") != null);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.routes_recycler);
        android.view.View cell = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof com.calvalio.droid.nearby.adapter.cell.NearbyRideshareCell) cell = list.getChildAt(i);
        }
        cell.performClick();
        // the ride's screen offers the product; request it, sign in with the provider on its web page
        await("request button", () -> shown(main, R.id.requestRideButton) != null);
        shown(main, R.id.requestRideButton).performClick();
        await("sign-in prompt", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sign_in) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sign_in).performClick();
        run(1);
        android.webkit.WebView page = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.webkit.WebView.class, w -> true);
        String back = RideshareProviderStandIn.signIn(shadowOf(page).getLastLoadedUrl(), "sam");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
        // the pickup screen: confirm the pickup, and the provider books the ride there
        await("pickup confirmation", () -> shown(main, R.id.confirmation_pickup_button) != null);
        shown(main, R.id.confirmation_pickup_button).performClick();
        String rideId = "ride-1";
        await("ride booked", () -> provider.ride(rideId) != null);
        assertEquals("standard", provider.ride(rideId).getString("product"));
        assertEquals("accepted", provider.ride(rideId).getString("status"));
        assertEquals(45.5008, provider.ride(rideId).getJSONObject("pickup").getDouble("lat"), 0.002);
    }

    @Test
    public void rideIsRatedAndTippedFromItsNotification() throws Exception {
        JSONObject product = new JSONObject().put("id", "standard").put("name", "Standard").put("service_name", "Ride")
                .put("currency", "CAD").put("logo_image_name", "ride-logo").put("color", "#1F1F1F").put("text_color", "#FFFFFF")
                .put("system_identifier", new JSONObject().put("system_id", 40).put("service_id", "ride"));
        String rideId = RideshareProviderStandIn.call("POST", "/rides", new JSONObject().put("product", "standard")
                .put("pickup", new JSONObject().put("lat", 45.5008).put("lon", -73.5750))).getString("ride_id");
        JSONObject payload = new JSONObject().put("ride_id", rideId).put("should_rate", true).put("should_tip", true)
                .put("sharing_system_identifier", product.get("system_identifier")).put("product", product)
                .put("driver", new JSONObject().put("first_name", "Sam"));
        Application app = RuntimeEnvironment.getApplication();
        Intent tapped = new Intent(app, TransitActivity.class).putExtra("category", "riding_mode_rideshare_rating_and_tipping")
                .putExtra("payload", payload.toString());
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5008);
        here.setLongitude(-73.5750);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(here);
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class, tapped).setup().get();
        main.onEnterAnimationComplete(); // the system ends the window's enter animation: the launch extras are handled
        run(1);

        DialogFragment rating = dialog(main, "ratingDialog");
        ((RatingBar) rating.getDialog().findViewById(R.id.ratingBar)).setRating(4);
        ((androidx.appcompat.app.AlertDialog) rating.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
        DialogFragment tip = dialog(main, "tipDialog");
        android.widget.GridView tips = tip.getDialog().findViewById(R.id.tip_grid_button);
        tips.performItemClick(tips.getAdapter().getView(2, null, tips), 2, 0);
        ((androidx.appcompat.app.AlertDialog) tip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(2);
        dialog(main, "rideshare_receipt");
        assertEquals(4, provider.ride(rideId).getInt("rating"));
        assertEquals(2, provider.ride(rideId).getInt("tip"));
    }

    @Test
    public void bookedRideIsTrackedAndCancelledInGo() throws Exception {
        // each test is a new run of the app: nobody is signed in with the provider (the app keeps its sign-ins in a singleton)
        java.lang.reflect.Field signIns = app.rideshare.RideshareAuth.class.getDeclaredField("instance");
        signIns.setAccessible(true);
        signIns.set(null, null);
        rideIsRequestedFromHome();
        TransitActivity main = (TransitActivity) androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).iterator().next();
        // GO tracks the booked ride: the provider's driver (Sam is on the way, then has arrived) and a cancel button
        await("driver shown", () -> text(main, "Sam ") != null);
        shown(main, R.id.cancel_go).performClick();
        // the cancel dialog shows the provider's prompt; cancelling within the free window cancels the ride there
        await("cancel dialog", () -> main.getSupportFragmentManager().findFragmentByTag("cancel_ride") != null);
        android.app.Dialog cancel = dialog(main, "cancel_ride").getDialog();
        assertEquals("Cancel your ride?", ((android.widget.TextView) cancel.findViewById(R.id.title)).getText().toString());
        cancel.findViewById(R.id.cancel_ride).performClick();
        await("ride cancelled", () -> provider.ride("ride-1").optString("status").equals("cancelled"));
        await("GO closed", () -> main.getSupportFragmentManager().findFragmentByTag("cancel_ride") == null
                && shown(main, R.id.cancel_go) == null && shown(main, R.id.routes_recycler) != null);
        signIns.set(null, null);
    }
}
