package com.calvalio.droid.routedetails;

import static com.calvalio.droid.JobTests.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.alert.ServiceAlertsScreen;
import com.calvalio.droid.alert.service.ServiceAlertsBusinessService;
import com.calvalio.droid.nearby.ConnectingLinesScreen;
import com.calvalio.droid.schedule.SchedulesScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PeriodType;
import com.revenuecat.purchases.Purchases;
import com.calvalio.droid.shared.model.cpp.schedule.StopItem;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Feed;

/** From Nearby, a line's details in both directions, its timetable and destination stop, a stop's connecting lines, the line's alerts and their subscription. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // its own sandbox: the app's singletons from earlier tests keep another run's location
public class RouteDetailsJobsTest {
    private TransitActivity main;

    /** The app started at Saint-Laurent metro, where lines 1 and 55 stop and 24 passes near. */
    @Before
    public void start() {
        JobTests.locateAt(45.5106, -73.5646);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
    }

    /** The texts a screen shows; a list's rows all count (the stop list starts below the map, reached by scrolling). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            RecyclerView list = (RecyclerView) v;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.addAll(texts(holder.itemView));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Runs the app (its background work too) until the main screen is a T whose texts pass the check. */
    private <T extends Fragment> T await(Class<T> screenClass, Predicate<List<String>> check) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.screen);
            if (screenClass.isInstance(f) && f.getView() != null && check.test(texts(f.getView()))) return screenClass.cast(f);
            Thread.sleep(10);
        }
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.screen);
        throw new AssertionError("no " + screenClass.getSimpleName() + " as expected; screen " + f + ": " + (f != null && f.getView() != null ? texts(f.getView()) : ""));
    }

    /** The row showing the text, scrolled into view (the nearby order changes with the hour's departures). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (!texts(holder.itemView).contains(text)) continue;
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row " + text);
    }

    private RouteDetailsScreen openLine55() throws InterruptedException {
        Fragment nearby = await(com.calvalio.droid.nearby.NearbyScreen.class, t -> t.contains("55"));
        row(nearby.getView().findViewById(R.id.routes_recycler), "55").performClick();
        List<Feed.Stop> stops = Feed.get().stopsOf(55, 0);
        return await(RouteDetailsScreen.class, t -> t.contains(stops.get(0).name()) && t.contains(stops.get(stops.size() - 1).name()));
    }

    private static List<?> rows(RouteDetailsScreen details) {
        return ((androidx.recyclerview.widget.ListAdapter<?, ?>) ((RecyclerView) details.getView().findViewById(R.id.stopList)).getAdapter()).getCurrentList();
    }

    /** The stops the details list shows, in order. */
    private static List<String> stopRows(RouteDetailsScreen details) {
        return rows(details).stream().filter(r -> r instanceof StopItem).map(r -> ((StopItem) r).getName()).collect(Collectors.toList());
    }

    private static List<String> names(List<Feed.Stop> stops) {
        return stops.stream().map(Feed.Stop::name).collect(Collectors.toList());
    }

    @Test
    public void lineDetailsShowItsStopsInEachDirection() throws InterruptedException {
        RouteDetailsScreen details = openLine55();
        assertEquals(names(Feed.get().stopsOf(55, 0)), stopRows(details));
        JobTests.swipe(find(details.getView(), v -> v.getId() == R.id.viewPager)); // the header's direction pager, as the user swipes it
        await(RouteDetailsScreen.class, t -> stopRows(details).equals(names(Feed.get().stopsOf(55, 1))));
    }

    /** The line's vehicles are on its map where the timetable puts them; a tap on one opens its sheet. */
    @Test
    public void vehicleOnTheMapOpensItsSheet() throws InterruptedException {
        int before = Feed.get().vehicles(55, 0, System.currentTimeMillis()).size();
        RouteDetailsScreen details = openLine55();
        String line = "55 to " + Feed.get().stopsOf(55, 0).get(Feed.get().stopsOf(55, 0).size() - 1).name();
        List<com.google.android.gms.maps.model.Marker> vehicles = details.getMap().getMarkers().stream()
                .filter(m -> m.getTag() instanceof VehicleLocation).collect(Collectors.toList());
        assertTrue(vehicles.size() == before || vehicles.size() == Feed.get().vehicles(55, 0, System.currentTimeMillis()).size());
        assertEquals(line, vehicles.get(0).getTitle());

        find(details.getView(), v -> v instanceof ui.vehiclemarker.VehicleMarkerView).performClick();
        VehicleBottomSheet sheet = shown(main.getSupportFragmentManager(), "vehicleBottomSheet");
        String shown = JobTests.await("the vehicle's sheet", () -> JobTests.texts(sheet.getView()).contains(line) ? JobTests.texts(sheet.getView()) : null);
        assertTrue(shown, shown.contains("Leaves ") || shown.contains(", between "));
        assertTrue("nobody told how crowded: " + shown, !shown.contains("crowd"));
    }

    /** A rider on the 55 rated it crowded: a tap on its vehicle tells analytics that level. */
    @Test
    public void crowdedVehicleTapReportsCrowded() throws InterruptedException {
        app.ride.RideViewModel ride = new app.ride.RideViewModel(main.getApplication());
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("context", 2);
        Feed.Plan by55 = Feed.get().plan(45.5080, -73.5629, 45.5233, -73.5850, System.currentTimeMillis()).stream()
                .filter(p -> p.legs().stream().anyMatch(l -> l.route() != null && l.route().id() == 55)).findFirst().get();
        ride.createRide(args, stubs.ShadowTransitRide.tripPlan(by55), null);
        ride.ride.start();
        ride.ride.sendCrowdingSurveyAnswer(VehicleLocation.OccupancyStatus.Crowded).subscribe(); // on board at Saint-Laurent
        RouteDetailsScreen details = openLine55();
        find(details.getView(), v -> v instanceof ui.vehiclemarker.VehicleMarkerView).performClick();
        List<Object[]> sent = analytics.AnalyticsClient.getInstance().events;
        assertEquals("crowded", ((org.json.JSONObject) sent.get(sent.size() - 1)[1]).optString(main.getString(R.string.stats_property_crowding_level)));
    }

    /** The header's pager given one direction and then both again (a later bind with a page more) turns to the second. */
    @Test
    public void headerPagerTakesAPageMore() throws InterruptedException {
        RouteDetailsScreen details = openLine55();
        com.calvalio.droid.shared.model.cpp.RouteDetails model = (com.calvalio.droid.shared.model.cpp.RouteDetails) rows(details).get(0);
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) find(details.getView(), v -> v.getId() == R.id.viewPager);
        com.calvalio.droid.routedetails.adapter.RouteDetailsPagerAdapter adapter = (com.calvalio.droid.routedetails.adapter.RouteDetailsPagerAdapter) pager.getAdapter();
        adapter.updatePages(java.util.Arrays.copyOf(model.getPages(), 1), 0xFF000000);
        adapter.updatePages(model.getPages(), 0xFF000000);
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void stopOpensItsConnectingLines() throws InterruptedException {
        RouteDetailsScreen details = openLine55();
        StopItem stop = null;
        for (Object row : rows(details)) {
            if (row instanceof StopItem && ((StopItem) row).getName().equals("Sherbrooke / Saint-Laurent")) stop = (StopItem) row;
        }
        details.onActionClicked(stop.getUserAction());
        ConnectingLinesScreen lines = await(ConnectingLinesScreen.class, t -> t.contains("24") && t.contains("55"));
        // Once the map has settled, the lines still connect at that stop, not at the device's (Saint-Laurent, 486 m away)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> t = texts(lines.getView());
        assertTrue(t.toString(), t.indexOf("Stop: Sherbrooke / Saint-Laurent") < t.indexOf("Stop: Saint-Laurent"));
    }

    /** Runs the app until the fragment manager holds a shown fragment under the tag (a dialog or sheet). */
    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager fm, String tag) {
        return JobTests.await("no " + tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null ? (T) fm.findFragmentByTag(tag) : null);
    }

    @Test
    public void alertsAreReadAndSubscribedTo() throws InterruptedException {
        RouteDetailsScreen details = openLine55();
        com.calvalio.droid.shared.model.cpp.RouteDetails model = (com.calvalio.droid.shared.model.cpp.RouteDetails) rows(details).get(0);
        details.onTimeSelected(model.getPages()[0].getServiceErrorBanner().getTimestamp());
        ServiceAlertsScreen alerts = await(ServiceAlertsScreen.class, t -> t.contains("Detour on Saint-Laurent"));

        find(alerts.getView(), v -> v.getId() == R.id.alertPushButton && v.isShown()).performClick();
        AlertSubscriptionSheet sheet = shown(alerts.getChildFragmentManager(), "alert_bottom_sheet");
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.neverButton).getVisibility());
        sheet.getView().findViewById(R.id.commuteOnlyButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(NearbyRoute.AlertSubscriptionType.COMMUTE_HOURS, ServiceAlertsBusinessService.Companion.getAlertSubscriptionType(sheet.getService()));
        // Offered again, the sheet now also offers to stop them.
        find(alerts.getView(), v -> v.getId() == R.id.alertPushButton && v.isShown()).performClick();
        AlertSubscriptionSheet again = shown(alerts.getChildFragmentManager(), "alert_bottom_sheet");
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.neverButton).getVisibility());
        assertEquals("Never", ((TextView) again.getView().findViewById(R.id.neverButton)).getText().toString());
    }

    private SchedulesScreen openTimetable(RouteDetailsScreen details) throws InterruptedException {
        JobTests.tap(find(details.getView(), "Full timetable")); // the row's label takes the row's tap
        return await(SchedulesScreen.class, t -> t.stream().anyMatch(s -> s.matches("\\d\\d:\\d\\d|\\w+day \\d+ \\w+"))); // late at night no departure is left today: the next day's date shows
    }

    /** The departures at the rider's stop on the day, still to come, as HH:mm. */
    private static List<String> departures(LocalDate day, long now) {
        Feed feed = Feed.get();
        int stop = stubs.Trips.near(55, 0, 45.5106, -73.5646).stopId();
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(feed.zone);
        List<String> out = new ArrayList<>();
        for (long t : feed.departures(55, 0, stop, day)) if (t >= now) out.add(hhmm.format(Instant.ofEpochMilli(t)));
        return out;
    }

    private static List<String> times(List<String> shown) {
        return shown.stream().filter(s -> s.matches("\\d\\d:\\d\\d")).collect(Collectors.toList());
    }

    /** A non-member sees today's departures still to come, and the next day under its date is Royale's: its paywall opens the upsell. */
    @Test
    public void timetableShowsTodayAndThePaywallToANonMember() throws InterruptedException {
        long before = System.currentTimeMillis();
        SchedulesScreen schedule = openTimetable(openLine55());
        List<String> shown = texts(schedule.getView());
        long now = System.currentTimeMillis();
        LocalDate today = Instant.ofEpochMilli(now).atZone(Feed.get().zone).toLocalDate();
        List<String> listed = times(texts(find(schedule.getView(), v -> v instanceof schedule.view.ScheduleInfoView))); // its first direction's page
        assertTrue(listed.toString(), departures(today, before).containsAll(listed) && listed.containsAll(departures(today, now)));
        assertTrue(shown.contains(DateTimeFormatter.ofPattern("EEEE d MMMM").format(today.plusDays(1))));

        RecyclerView list = (RecyclerView) find(schedule.getView(), v -> v instanceof RecyclerView && v.isShown());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the user scrolls down past today's departures
        JobTests.tap(JobTests.await("the paywall", () -> find(schedule.getView(), v -> v.getId() == R.id.paywallButton && v.isShown())));
        com.calvalio.droid.royale.UpsellScreen upsell = await(com.calvalio.droid.royale.UpsellScreen.class, t -> true);
        assertEquals(com.calvalio.droid.royale.UpsellScreen.AnalyticSource.SCHEDULE_PAYWALL.ordinal(),
                upsell.requireArguments().getInt("com.calvalio.droid.royale.UpsellScreen.analytic_source"));
    }

    /** A screen reader names the timetable's page by its line, not a blank. */
    @Test
    public void timetablePageIsDescribedForScreenReaders() throws InterruptedException {
        SchedulesScreen schedule = openTimetable(openLine55());
        CharSequence described = find(schedule.getView(), v -> v instanceof schedule.view.ScheduleInfoView).getContentDescription();
        assertTrue(String.valueOf(described), String.valueOf(described).startsWith("55,"));
    }

    /** A member (the test's own grant) sees every day's departures, the next day's under its date. */
    @Test
    public void timetableListsEachDaysDeparturesToAMember() throws InterruptedException {
        Purchases.grantEntitlement(Purchases.getSharedInstance().getAppUserID(), new EntitlementInfo("Royale", "royale.monthly",
                true, PeriodType.NORMAL, new Date(), new Date(), null, null, null));
        try {
            SchedulesScreen schedule = openTimetable(openLine55());
            long now = System.currentTimeMillis();
            LocalDate today = Instant.ofEpochMilli(now).atZone(Feed.get().zone).toLocalDate();
            List<String> expected = new ArrayList<>(departures(today, now));
            expected.addAll(departures(today.plusDays(1), now));
            List<String> shown = texts(schedule.getView());
            assertTrue(expected + " in " + shown, Collections.indexOfSubList(times(shown), expected) >= 0);
            assertTrue(shown.contains(DateTimeFormatter.ofPattern("EEEE d MMMM").format(today.plusDays(1))));
        } finally {
            Purchases.grantEntitlement(Purchases.getSharedInstance().getAppUserID(), new EntitlementInfo("Royale", "royale.monthly",
                    true, PeriodType.NORMAL, new Date(), new Date(), new Date(System.currentTimeMillis() - 60_000), null, null));
        }
    }

    @Test
    public void destinationStopIsSetAndRemembered() throws InterruptedException {
        RouteDetailsScreen details = openLine55();
        SchedulesScreen schedule = openTimetable(details);
        JobTests.tap(find(schedule.getView(), "Set destination stop"));
        com.calvalio.droid.stop_dialog.StopListDialog stops = shown(schedule.getChildFragmentManager(), "tripStopList");
        row(stops.getView().findViewById(R.id.stop_list), "Saint-Laurent / Rachel").performClick();
        await(SchedulesScreen.class, t -> t.contains("Saint-Laurent / Rachel"));
        // Left and opened again, the timetable still shows where to get off.
        main.onBackPressed();
        details = await(RouteDetailsScreen.class, t -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.scheduleRow && v.isShown()) != null);
        assertTrue(texts(openTimetable(details).getView()).contains("Saint-Laurent / Rachel"));
    }
}
