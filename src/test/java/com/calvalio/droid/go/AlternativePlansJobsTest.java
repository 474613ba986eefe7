/*
 * Opens GO riding mode for the first plan the stub feed gives between two fixed points, starts the
 * ride through a RidingModeService bound in place of the system, then opens the list the trip
 * header offers. While waiting, it asks the feed again on each poll and checks the list's title
 * and row count against the plans whose chain of lines differs from the ridden one. It then taps
 * the first row, reopens GO from the minimized header and waits for the picked plan's arrival
 * time, boarding stop, line and departure. The test sets main and service, and the @After hook
 * reads service to end any ride still going.
 */
package com.calvalio.droid.go;

import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.bindGo;
import static com.calvalio.droid.JobTests.deliverGo;
import static com.calvalio.droid.JobTests.endGo;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.tap;
import static com.calvalio.droid.JobTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.AppViewModel;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.service.RidingModeService;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.Feed;
import stubs.ShadowTransitRide;

/** While riding a plan with GO, the tap on the trip header's line lists the other plans between the same points; one picked is ridden. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a phone's screen: the ride's rows lie under the map's share of it and the header
public class AlternativePlansJobsTest {
    /** From near Atwater to Sherbrooke / Saint-Laurent: the metro, or the 24 along Sherbrooke. */
    private static final double[] FROM = {45.4905, -73.5858}, TO = {45.5133, -73.5695};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the test before the first screen() call, since screen() looks fragments up in this
     * activity.
     */
    private TransitActivity main;
    private ServiceController<RidingModeService> service;

    /**
     * Null until the fragment with this tag is added, and again once it is removed, which the
     * awaits below rely on.
     */
    private Fragment screen(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Chains the short names of the legs that have a route, skipping walks; legs on lines X then Y
     * give "X>Y", so plans on the same lines with different walks count as the same.
     */
    private static String routes(Feed.Plan p) {
        return p.legs().stream().filter(l -> l.route() != null).map(l -> l.route().shortName()).collect(Collectors.joining(">"));
    }

    @After
    public void endRide() {
        // endGo sends the notification's stop only if a ride is still going, then idles the main
        // looper for one second.
        endGo(service);
    }

    @Test
    public void similarTripsWhileRidingListOtherPlansBetweenTheSamePoints() throws InterruptedException {
        // Motion allowed and onboarding marked as shown, so Start GO goes straight to the ride
        // instead of the onboarding steps.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        app.getSharedPreferences("Transit", 0).edit().putBoolean("go_mode_onboarding_shown", true).apply();
        // The fix and the location permission are in place before the activity is built, so its
        // first request already finds a location.
        locateAt(FROM[0], FROM[1]);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        service = bindGo();
        List<Feed.Plan> plans = Feed.get().plan(FROM[0], FROM[1], TO[0], TO[1], System.currentTimeMillis());
        TransitApp.getComponent().screenNavigator().showRidingMode(ShadowTransitRide.tripPlan(plans.get(0)), 2);
        await("the trip plan shows", () -> screen("RidingModeScreen") != null && texts(screen("RidingModeScreen").requireView()).contains("GO"));
        View trip = screen("RidingModeScreen").requireView();

        find(trip, "Start GO").performClick();
        deliverGo(service);

        // await hands back the header's line view once it is shown, and that view is clicked.
        await("the header offers them", () -> find(trip, v -> v.isShown() && v.getId() == R.id.frequency_container)).performClick();
        List<String> others = new ArrayList<>();
        await("the similar trips show", () -> {
            // The list is rebuilt on each poll because the feed is asked again at the current
            // time.
            others.clear();
            Feed.get().plan(FROM[0], FROM[1], TO[0], TO[1], System.currentTimeMillis()).stream().map(AlternativePlansJobsTest::routes)
                    .filter(r -> !r.equals(routes(plans.get(0)))).forEach(others::add);
            // One other plan gives "1 similar trip", three give "3 similar trips".
            String title = others.size() + (others.size() == 1 ? " similar trip" : " similar trips");
            Fragment similar = screen("AlternativeTripPlanScreen");
            // The leading and trailing newlines make the title match a whole line, so "2 similar
            // trips" is not found inside "12 similar trips".
            return !others.isEmpty() && similar != null && ("\n" + texts(similar.requireView())).contains("\n" + title + "\n");
        });
        RecyclerView list = screen("AlternativeTripPlanScreen").requireView().findViewById(R.id.recyclerView);
        assertEquals(others.size(), list.getAdapter().getItemCount());
        // The plan behind the first row is taken to be the first feed plan whose line chain equals
        // others.get(0).
        Feed.Plan picked = Feed.get().plan(FROM[0], FROM[1], TO[0], TO[1], System.currentTimeMillis()).stream()
                .filter(p -> routes(p).equals(others.get(0))).findFirst().get();
        // The room the minimized ride's header takes at the bottom fits the screen (it grew without end when it reserved its own space).
        assertTrue(ViewModelProviders.of(main).get(AppViewModel.class).getBilling().getValue() < app.getResources().getDisplayMetrics().heightPixels);

        // the first one picked: GO, opened again from its header, shows the ride the core now holds
        tap(list.getChildAt(0).findViewById(R.id.leftTextView));
        // The sheet must be gone before the header is clicked to reopen GO.
        await("the similar trips closed", () -> screen("AlternativeTripPlanScreen") == null);
        trip.findViewById(R.id.static_summary).performClick();
        Feed.Leg ride = picked.legs().stream().filter(l -> l.route() != null).findFirst().get();
        await("GO shows the picked trip", () -> texts(trip).contains("Arrive at " + clock(picked.endMs()))
                && texts(trip).contains(ride.fromName() + "\n" + ride.route().shortName() + " to ") && texts(trip).contains(clock(ride.startMs())));
    }

    /**
     * Renders the time as 24-hour hours and minutes in the feed's zone, as the trip rows show it;
     * a departure at 8:05 in that zone gives "08:05".
     */
    private static String clock(long ms) {
        return DateTimeFormatter.ofPattern("HH:mm").withZone(Feed.get().zone).format(Instant.ofEpochMilli(ms));
    }
}
