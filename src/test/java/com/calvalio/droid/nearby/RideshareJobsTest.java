package com.calvalio.droid.nearby;

import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.run;
import static com.calvalio.droid.JobTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.Placemark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RideshareProviderStandIn;

/** A ride is requested from the home screen's rideshare cell (the product picked in the ride's picker, the provider's web sign-in) and booked; it is tracked and cancelled, or followed to its end, rated and tipped from its notification. */
@RunWith(RobolectricTestRunner.class)
public class RideshareJobsTest {
    private final RideshareProviderStandIn provider = new RideshareProviderStandIn();

    @Before
    public void startProvider() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames come as the clock moves: a looping animation doesn't run the clock on
        provider.start();
        stubs.ShadowNearbyRideshare.reset(); // a new run of the app: the core has no page of the cell chosen
    }

    @After
    public void stopProvider() {
        provider.stop();
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
    }

    private static DialogFragment dialog(TransitActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f instanceof DialogFragment);
        return (DialogFragment) f;
    }

    private static android.view.View shown(TransitActivity main, int id) {
        android.view.View v = main.getWindow().getDecorView().findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private static android.widget.TextView text(TransitActivity main, String part) {
        return (android.widget.TextView) find(main.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().contains(part));
    }

    /** Nobody is signed in with the provider: each test is a new run of the app (which keeps its sign-ins in a singleton). */
    private static void signedOut() throws Exception {
        java.lang.reflect.Field signIns = app.rideshare.RideshareAuth.class.getDeclaredField("instance");
        signIns.setAccessible(true);
        signIns.set(null, null);
    }

    /** From the home screen's rideshare cell turned to the page of one product: the other product is picked in the ride's picker, the drop-off set (the search screen answering to), the ride requested as sam and the pickup confirmed. */
    private org.robolectric.android.controller.ActivityController<TransitActivity> book(String onCell, String product, Placemark to) throws Exception {
        signedOut();
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        locateAt(45.5008, -73.5750);
        org.robolectric.android.controller.ActivityController<TransitActivity> shown = Robolectric.buildActivity(TransitActivity.class).setup();
        TransitActivity main = shown.get();

        // the home screen's rideshare cell: the provider's products here
        await("rideshare cell", () -> text(main, "Standard") != null);
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.routes_recycler);
        android.view.View cell = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof com.calvalio.droid.nearby.adapter.cell.NearbyRideshareCell) cell = list.getChildAt(i);
        }
        com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager pages = cell.findViewById(R.id.pager);
        for (int page = 1; page < 4 && !String.valueOf(cell.getContentDescription()).startsWith(onCell + ","); page++) {
            pages.smoothScrollToPosition(page);
            run(1);
        }
        cell.performClick();
        await("the cell's product", () -> text(main, "Request " + onCell) != null);
        if (to != null) {
            await("drop-off", () -> shown(main, R.id.legEndTitleButton)).performClick();
            Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(search, android.app.Activity.RESULT_OK, new Intent().putExtra("RESULT_OBJ", to));
            await("drop-off set", () -> text(main, to.getName()) != null);
        }
        // the ride's screen offers the provider's products; pick one and request it, sign in with the provider on its web page
        tap(await("product in the picker", () -> shown(main, R.id.servicePickerView) == null ? null : find(shown(main, R.id.servicePickerView), product)));
        await("product picked", () -> text(main, "Request " + product) != null);
        shown(main, R.id.requestRideButton).performClick();
        await("sign-in prompt", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sign_in) != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sign_in).performClick();
        run(1);
        android.webkit.WebView page = (android.webkit.WebView) find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof android.webkit.WebView && v.isShown());
        String back = RideshareProviderStandIn.signIn(shadowOf(page).getLastLoadedUrl(), "sam");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
        // the pickup screen, paid by the rider's card as its label reads: confirm the pickup, and the provider books the ride there
        await("card's label", () -> shown(main, R.id.last_digit) != null && "•••• 4242".contentEquals(((android.widget.TextView) shown(main, R.id.last_digit)).getText()));
        shown(main, R.id.confirmation_pickup_button).performClick();
        await("ride booked", () -> provider.ride("ride-1") != null);
        return shown;
    }

    /** The home cell's page bound again with its product now surging shows the surge badge: its icon, the surge, their background. */
    @Test
    public void surgeShowsWhenTheCellIsBoundAgain() throws Exception {
        locateAt(45.5008, -73.5750);
        TransitActivity main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        await("rideshare cell", () -> text(main, "Standard") != null);
        androidx.recyclerview.widget.RecyclerView pager = main.findViewById(R.id.pager);
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = pager.findViewHolderForAdapterPosition(0);
        com.calvalio.droid.shared.model.cpp.NearbyRideshare cell = org.robolectric.util.ReflectionHelpers.getField(pager.getAdapter(), "rideshare");
        Object product = cell.getCategories()[0].getProducts()[0];
        org.robolectric.util.ReflectionHelpers.setField(product, "surge", 1.5);
        org.robolectric.util.ReflectionHelpers.setField(product, "surgeImageName", "ride-icon");
        ((androidx.recyclerview.widget.RecyclerView.Adapter) pager.getAdapter()).bindViewHolder(row, 0); // the row bound again, as the list does
        assertEquals("1.5", ((android.widget.TextView) row.itemView.findViewById(R.id.surgeText)).getText().toString());
        assertTrue(row.itemView.findViewById(R.id.surgeContainer).isShown() && row.itemView.findViewById(R.id.surgeIcon).isShown());
    }

    @Test
    public void rideIsRequestedFromHome() throws Exception {
        book("Standard", "XL", null);
        assertEquals("xl", provider.ride("ride-1").getString("product"));
        assertEquals(45.5008, provider.ride("ride-1").getJSONObject("pickup").getDouble("lat"), 0.002);
    }

    /** The booked ride moves on with the clock; once completed the rider rates and tips the driver from its notification, and the provider e-mails the receipt. */
    @Test
    public void bookedRideEndsWithRatingTipAndReceipt() throws Exception {
        org.robolectric.android.controller.ActivityController<TransitActivity> shown = book("XL", "XL", new Placemark("Place des Arts", 45.5080, -73.5690));
        TransitActivity main = shown.get();
        await("driver coming", () -> text(main, "Sam is on the way") != null);
        for (String status : new String[]{"Sam has arrived", "On your way with Sam", "Ride completed"}) {
            for (int i = 0; i < 6 && text(main, status) == null; i++) run(20);
            assertTrue(status, text(main, status) != null);
        }
        // the ride's end reaches the rider as a rating-and-tipping notification, which the app shown in front sends itself
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("riding_mode_rideshare_rating_and_tipping", sent.getStringExtra("category"));
        shown.pause().newIntent(sent).resume(); // the activity on top gets it (SINGLE_TOP), as the system does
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
        assertEquals(4, provider.ride("ride-1").getInt("rating"));
        assertEquals(2, provider.ride("ride-1").getInt("tip"));
        double fare = provider.ride("ride-1").getDouble("fare");
        assertTrue(provider.mail().toString(), provider.mail().get(0).endsWith(String.format(java.util.Locale.US, "tip CA$2.00, total CA$%.2f", fare + 2)));
        signedOut();
    }

    @Test
    public void bookedRideIsTrackedAndCancelledInGo() throws Exception {
        TransitActivity main = book("Standard", "Standard", null).get();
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
        signedOut();
    }
}
