package com.calvalio.droid.go;

import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.bindGo;
import static com.calvalio.droid.JobTests.deliverGo;
import static com.calvalio.droid.JobTests.endGo;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.run;
import static com.calvalio.droid.JobTests.tap;
import static com.calvalio.droid.JobTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.dialog.AlarmDeltaDialog;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.riding.BasicLegViewModel;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel;
import com.calvalio.droid.shared.model.cpp.riding.LegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.cpp.riding.WalkLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.WalkStepViewModel;
import com.calvalio.droid.shared.model.cpp.riding.WaypointViewModel;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.ui.ServiceErrorBannerView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import app.ride.RideViewModel;
import app.servicealert.ActionCallback;
import ui.vehiclemarker.VehicleMarkerView;
import io.reactivex.observers.TestObserver;
import riding.RidingModeAdapter;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.Feed;
import stubs.ShadowTransitRide;

/** GO on a trip plan tapped in the trip planner (its legs, the reminder, the device moving along it from boarding to getting off, a crowding answer, the notification's stop), then the line's vehicles showing that answer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a phone's screen: the trip's rows lie under the map's share of it and the header
public class RidingModeJobsTest {
    /** From south-west of Atwater (over 150 m from any stop: not on board before moving) to Sherbrooke / Saint-Laurent. */
    private static final double[] FROM = {45.4880, -73.5880}, TO = {45.5133, -73.5695};
    private final Application app = RuntimeEnvironment.getApplication();
    private TransitActivity main;
    private ServiceController<RidingModeService> service;
    private Feed.Plan plan;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View search() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.screen);
        return f instanceof SearchScreen ? f.getView() : null;
    }

    private Fragment screen(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A GO user (onboarded, location and motion allowed) near Atwater searches Sherbrooke / Saint-Laurent and taps the first trip plan. */
    private View openTripPlan() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        app.getSharedPreferences("Transit", 0).edit().putBoolean("go_mode_onboarding_shown", true).apply();
        locateAt(FROM[0], FROM[1]);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        service = bindGo();
        idle();
        View bar = main.findViewById(R.id.search_container_layout);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        await("the search", () -> search() != null && texts(search()).contains("Choose on map"));
        for (int i = 0; i < 60 && find(search(), "Sherbrooke / Saint-Laurent") == null; i++) {
            if (i % 20 == 0) ((EditText) search().findViewById(R.id.singleSearchEditText)).setText("sherbrooke / saint-l"); // typed again if the bar was still settling
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        tap(await("the stop found", () -> find(search(), "Sherbrooke / Saint-Laurent")));
        // the trip planner's first plan cell (its description: "times, duration, by lines")
        tap(await("the plans", () -> find(search(), c -> c.isShown() && String.valueOf(c.getContentDescription()).contains(" min, by "))));
        await("the trip plan shows", () -> screen("RidingModeScreen") != null && texts(screen("RidingModeScreen").requireView()).contains("GO"));
        plan = ShadowTransitRide.planOf((TripPlan) screen("RidingModeScreen").requireArguments().getSerializable("trip"));
        return screen("RidingModeScreen").requireView();
    }

    @After
    public void endRide() {
        endGo(service);
    }

    /** The user taps GO; the system delivers the screen's start to the bound RidingModeService. */
    private void startGo(View trip) throws InterruptedException {
        find(trip, "Start GO").performClick();
        deliverGo(service);
    }

    @Test
    public void goFollowsTheTripRemindsAndStopsFromItsNotification() throws InterruptedException {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class); // online: the crowd button is enabled
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        View trip = openTripPlan();
        Feed.Leg ride = plan.legs().stream().filter(l -> l.route() != null).findFirst().get();
        FirebaseFirestore riders = FirebaseFirestore.getInstance(); // the line's other riders and their points
        riders.collection("leaderboard").document("a").set(Map.of("route", ride.route().shortName(), "name", "Ana", "points", 1), SetOptions.merge());
        riders.collection("leaderboard").document("b").set(Map.of("route", ride.route().shortName(), "name", "Bo", "points", 5), SetOptions.merge());
        String shown = texts(trip);
        for (String s : new String[]{ride.route().shortName(), ride.fromName(), ride.toName(), "Walk"}) assertTrue(s + " in " + shown, shown.contains(s));

        find(trip, "Set a reminder").performClick();
        idle();
        AlarmDeltaDialog reminder = (AlarmDeltaDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlarmDeltaDialog).findFirst().get();
        reminder.setDelta(60);
        ((AlertDialog) reminder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        startGo(trip);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        long walk = plan.legs().get(0).route() == null ? plan.legs().get(0).endMs() - plan.legs().get(0).startMs() : 0;
        assertTrue("the ride leaves within the reminder's hour", ride.startMs() - walk - System.currentTimeMillis() <= 60 * 60_000L);
        await("the reminder rings", () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "go_mode".equals(n.getChannelId()) && String.valueOf(n.extras.get(Notification.EXTRA_TITLE)).startsWith("Leave")));

        // the device moves: to the boarding stop, on board, to the stop to get off at, and on
        if (ride.startMs() - System.currentTimeMillis() > 60_000) { // the vehicle not leaving yet
            locateAt(ride.stops().get(0).lat(), ride.stops().get(0).lon());
            await("at the boarding stop", () -> texts(trip).contains("Board at " + ride.fromName()));
            run(3); // the next fix, as the app asks them (3 s apart)
        }
        Feed.Stop onTheWay = ride.stops().get(ride.stops().size() / 2);
        locateAt(onTheWay.lat(), onTheWay.lon());
        await("on board", () -> texts(trip).contains("Get off at " + ride.toName()));
        Notification ongoing = shadowOf(notifications).getNotification(R.id.riding_mode_notification);
        assertEquals("Get off at " + ride.toName(), String.valueOf(ongoing.extras.get(Notification.EXTRA_TITLE)));

        // on board the rider says how crowded the vehicle is: the crowd sheet ranks them among the line's riders by their answers
        tap(await("the crowding survey", () -> find(trip, "Crowded")));
        View crowd = trip.findViewById(R.id.crowd_indicator);
        await("the answer counted", () -> find(crowd, "1"));
        assertTrue(crowd.findViewById(R.id.crowdContainer).isEnabled());
        tap(crowd.findViewById(R.id.crowdContainer));
        Fragment sheet = await("the crowd sheet", () -> main.getSupportFragmentManager().findFragmentByTag("GO_MODE_CROWD"));
        SparseArray<CrowdsourceRouteStats> stats = sheet.requireArguments().getSparseParcelableArray("LIVESTATS_KEY");
        CrowdsourcePeriodStats allTime = stats.get(ride.route().id()).periodStats;
        // one answer: behind Bo's 5 and Ana's 1 (a tie ranks behind), third of the line's three riders, two of them ahead
        assertEquals(3, allTime.rank);
        assertEquals(3, allTime.totalRiders);
        assertEquals(66, allTime.percentile);

        Feed.Stop off = ride.stops().get(ride.stops().size() - 1);
        Feed.Leg end = plan.legs().get(plan.legs().size() - 1);
        Feed.Leg transfer = plan.legs().stream().skip(plan.legs().indexOf(ride) + 1).filter(l -> l.route() != null).findFirst().orElse(null);
        if (Feed.distance(off.lat(), off.lon(), end.toLat(), end.toLon()) > 300) { // the trip goes on from there
            run(3);
            locateAt(off.lat(), off.lon());
            await("at the stop to get off at", () -> texts(trip).contains("Get off now"));
            run(3);
            locateAt((off.lat() + end.toLat()) / 2, (off.lon() + end.toLon()) / 2);
            await("the next step", () -> texts(trip).contains(transfer == null ? "Walk to " + end.toName() : "Board at " + transfer.fromName()));
        }

        service.withIntent(shadowOf(ongoing.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        await("GO stopped", () -> !RidingModeService.isRiding() && screen("RidingModeScreen") == null);
        assertEquals(0, shadowOf(notifications).size());

        // back on Nearby, the line's vehicles carry the level the rider gave
        main.onBackPressed();
        View nearby = await("Nearby", () -> screen("NearbyScreen") != null && screen("NearbyScreen").isResumed() ? screen("NearbyScreen").getView() : null);
        RecyclerView list = nearby.findViewById(R.id.routes_recycler);
        int row = await("the line on Nearby", () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(holder, i);
                if (java.util.Arrays.asList(JobTests.allTexts(holder.itemView).split("\\|")).contains(ride.route().shortName())) return i;
            }
            return null;
        });
        list.scrollToPosition(row); // the user scrolls to the line's row and taps it
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        tap(await("a vehicle of the line", () -> screen("RouteDetailsScreen") != null && screen("RouteDetailsScreen").getView() != null
                ? find(screen("RouteDetailsScreen").getView(), v -> v instanceof VehicleMarkerView) : null));
        await("the vehicle's sheet", () -> screen("vehicleBottomSheet") != null && screen("vehicleBottomSheet").getView() != null
                && texts(screen("vehicleBottomSheet").getView()).contains("Crowded\nReported by 1 rider"));
    }

    /** Back during a ride minimizes GO: its list and top content hide, its trip header stays at the bottom. */
    @Test
    public void aMinimizedRideKeepsItsHeader() throws InterruptedException {
        View trip = openTripPlan();
        startGo(trip);
        main.onBackPressed();
        await("minimized", () -> trip.findViewById(R.id.top_content).getVisibility() == View.GONE);
        assertTrue(trip.findViewById(R.id.static_summary).isShown());
    }

    /** From GO: a reminder set before the ride starts is the system's alarm, which rings at its time as the clock runs and posts its notification. */
    @Test
    public void aReminderSetBeforeTheRideRingsAtItsTime() throws InterruptedException {
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true); // the system's alarms ring as the clock runs
        View trip = openTripPlan();
        Feed.Leg first = plan.legs().get(0), ride = plan.legs().stream().filter(l -> l.route() != null).findFirst().get();
        boolean walkFirst = first.route() == null && first.meters() > 0;
        long ringsAt = ride.startMs() - (walkFirst ? first.endMs() - first.startMs() : 0) - 60_000; // a minute before leaving
        find(trip, "Set a reminder").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlarmDeltaDialog reminder = (AlarmDeltaDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlarmDeltaDialog).findFirst().get();
        reminder.setDelta(1);
        ((AlertDialog) reminder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        long wait = ringsAt - System.currentTimeMillis();
        if (wait > 1000) { // the plan leaves over a minute from now: nothing rings before its time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1000));
            assertEquals(1, shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms().size());
            assertEquals(0, shadowOf(notifications).size());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification rang = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals((walkFirst ? "Leave in 1 min" : "Your " + ride.route().mode() + " leaves in 1 min") + "|" + ride.route().shortName() + " at " + ride.fromName(),
                rang.extras.get(Notification.EXTRA_TITLE) + "|" + String.valueOf(rang.extras.get(Notification.EXTRA_TEXT)).split(",")[0]);
        assertEquals(Notification.CATEGORY_ALARM, rang.category);
    }

    /** The ride's rules: GO starts once per start, the reminder and walk are the user's, no crowding answer off board. */
    @Test
    public void rideKeepsTheUsersSettings() {
        RideViewModel ride = new RideViewModel(RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putInt("context", 2);
        ride.createRide(args, ShadowTransitRide.tripPlan(Feed.get().plan(FROM[0], FROM[1], TO[0], TO[1], System.currentTimeMillis()).get(0)), null);
        int before = TransitLib.getNumberOfGoTripInLastThirtyDays();
        ride.ride.start();
        ride.ride.start();
        assertEquals(before + 1, TransitLib.getNumberOfGoTripInLastThirtyDays());
        ride.setAlarmOffset(300);
        assertEquals(300, ride.getAlarmOffset());
        assertEquals(300, TransitLib.getInstance(RuntimeEnvironment.getApplication()).getRidingModeAlarmOffset());
        ride.setWalkDuration(600);
        assertEquals(600f, ride.getEstimatedWalkDuration(), 0f);
        TestObserver<CrowdsourceLiveStats> noVehicle = ride.ride.sendCrowdingSurveyAnswer(null).test();
        idle();
        noVehicle.assertError(IllegalStateException.class);
    }

    /** A plain leg already passed (disabled) before a walk: its row is the leg's own cell, which says where it starts. */
    @Test
    public void aPassedPlainLegShowsItsLeg() {
        Colors grey = new Colors(0xFF9E9E9E);
        LegInfoViewModel from = new LegInfoViewModel("Pickup", null, "Peel", "", "", "", true, -1, false, grey, false, false);
        LegInfoViewModel to = new LegInfoViewModel("Drop-off", null, "Atwater", "", "", "", true, -1, false, grey, false, false);
        LegViewModel passed = new LegViewModel("ride", false, 0, "Ride", "", null, null, grey, from, to, new WaypointViewModel[0], null, null, null, null, "Ride from Peel");
        WalkLegViewModel walk = new WalkLegViewModel(0, false, true, 3, "Walk 2 min", 16, null, grey, 1, 0, null, "Walk 2 min", new WalkStepViewModel[0]);
        RidingModeAdapter adapter = new RidingModeAdapter(null, new ActionCallback<>(), new ActionCallback<>(), null, null, null);
        adapter.setLegs(new BasicLegViewModel[] {passed, walk});
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(app, R.style.DefaultTransitTheme)), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertTrue(texts(row.itemView), texts(row.itemView).contains("Peel"));
    }

    /** A new user taps Start GO: the onboarding shows its four steps, asks for motion as the system would, and GO rides. */
    @Test
    public void newUserGoesThroughOnboardingAndGoRides() throws InterruptedException {
        View trip = openTripPlan();
        app.getSharedPreferences("Transit", 0).edit().putBoolean("go_mode_onboarding_shown", false).apply();
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames come as the clock moves: the dialog's pulse loops
        find(trip, "Start GO").performClick();
        await("the onboarding", () -> screen("go_mode_obd") != null && screen("go_mode_obd").getView() != null);
        View obd = screen("go_mode_obd").getView();
        String[][] steps = {{"GO tells you when to get off", "Continue"}, {"Motion tracking tells GO", "Allow motion tracking"},
                {"other riders", "Continue"}, {"save battery", "Start new trip"}};
        for (String[] step : steps) {
            await(String.join(", ", step), () -> texts(obd).contains(step[0]) && texts(obd).contains(step[1]));
            tap(obd.findViewById(R.id.dialogButton));
            idle();
            if (step != steps[1]) continue;
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, asked.requestedPermissions[0]);
            shadowOf(app).grantPermissions(asked.requestedPermissions); // the system's dialog: the user allows
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        }
        deliverGo(service);
        assertTrue(app.getSharedPreferences("Transit", 0).getBoolean("go_mode_onboarding_shown", false));
    }

    /** A leg row's alert banner, reused for an alert with no subtitle and then one with a subtitle. */
    @Test
    public void reusedAlertBannerShowsTheNewSubtitle() {
        ServiceErrorBannerView banner = new ServiceErrorBannerView(app);
        ImageViewModel alert = new ImageViewModel(0, "alert", null, null, false, 0, 0, 1.0);
        banner.setModel(new ServiceErrorBannerViewModel(alert, "Detour", "", new Colors(0xFF1B1B1B), new Colors(0xFFFFE08A), -1L), null);
        banner.setModel(new ServiceErrorBannerViewModel(alert, "Detour", "Buses skip Mont-Royal", new Colors(0xFF1B1B1B), new Colors(0xFFFFE08A), -1L), null);
        TextView subtitle = banner.findViewById(R.id.alert_time);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Buses skip Mont-Royal", subtitle.getText().toString());
    }
}
