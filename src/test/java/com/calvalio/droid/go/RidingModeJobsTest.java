package com.calvalio.droid.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.dialog.AlarmDeltaDialog;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;
import com.calvalio.droid.shared.service.RidingModeService;

import app.ride.RideViewModel;
import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.Feed;
import stubs.ShadowTransitRide;

/** Job 12: GO on a trip plan from the trip planner (its legs, a move along it, the reminder, the notification's stop). */
@RunWith(RobolectricTestRunner.class)
public class RidingModeJobsTest {
    /** From near Atwater to Sherbrooke / Saint-Laurent: the metro, or the 24 along Sherbrooke. */
    private static final double[] FROM = {45.4905, -73.5858}, TO = {45.5133, -73.5695};
    private final Application app = RuntimeEnvironment.getApplication();
    private TransitActivity main;
    private ServiceController<RidingModeService> service;
    private Feed.Plan plan;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private void moveTo(double lat, double lon) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static View find(View v, String description, int id) {
        if (v.isShown() && (v.getId() == id || description.contentEquals(String.valueOf(v.getContentDescription())))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), description, id);
            if (found != null) return found;
        }
        return null;
    }

    private Fragment screen(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A GO user (onboarded, location and motion allowed) near Atwater opens the first trip plan to Saint-Laurent as the trip planner does. */
    private View openTripPlan() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        app.getSharedPreferences("Transit", 0).edit().putBoolean("go_mode_onboarding_shown", true).apply();
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(FROM[0], FROM[1]);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        service = Robolectric.buildService(RidingModeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RidingModeService.class), service.get().onBind(new Intent()));
        idle();
        plan = Feed.get().plan(FROM[0], FROM[1], TO[0], TO[1], System.currentTimeMillis()).get(0);
        TransitApp.getComponent().screenNavigator().showRidingMode(ShadowTransitRide.tripPlan(plan), 2);
        await("the trip plan shows", () -> screen("RidingModeScreen") != null && texts(screen("RidingModeScreen").requireView()).contains("GO"));
        return screen("RidingModeScreen").requireView();
    }

    @After
    public void endRide() {
        if (RidingModeService.isRiding()) service.withIntent(new Intent(app, RidingModeService.class).setAction("stop-notification-go")).startCommand(0, 9);
        idle();
    }

    /** The user taps GO; the system delivers the screen's start to the bound RidingModeService. */
    private void startGo(View trip) throws InterruptedException {
        find(trip, "Start GO", 0).performClick();
        idle();
        Intent go;
        do go = shadowOf(app).getNextStartedService(); while (!"start-go".equals(go.getAction()));
        service.withIntent(go).startCommand(0, 1);
        await("GO rides", RidingModeService::isRiding);
    }

    @Test
    public void goFollowsTheTripRemindsAndStopsFromItsNotification() throws InterruptedException {
        View trip = openTripPlan();
        Feed.Leg ride = plan.legs().stream().filter(l -> l.route() != null).findFirst().get();
        String shown = texts(trip);
        for (String s : new String[]{ride.route().shortName(), ride.fromName(), ride.toName(), "Walk"}) assertTrue(s + " in " + shown, shown.contains(s));

        find(trip, "Set a reminder", 0).performClick();
        idle();
        AlarmDeltaDialog reminder = (AlarmDeltaDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AlarmDeltaDialog).findFirst().get();
        reminder.setDelta(60);
        ((AlertDialog) reminder.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        startGo(trip);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Feed.Stop onTheWay = ride.stops().get(ride.stops().size() / 2);
        moveTo(onTheWay.lat(), onTheWay.lon());
        await("on board", () -> texts(trip).contains("Get off at " + ride.toName()));
        Notification ongoing = shadowOf(notifications).getNotification(R.id.riding_mode_notification);
        assertEquals("Get off at " + ride.toName(), String.valueOf(ongoing.extras.get(Notification.EXTRA_TITLE)));

        service.withIntent(shadowOf(ongoing.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        await("GO stopped", () -> !RidingModeService.isRiding() && screen("RidingModeScreen") == null);
        assertEquals(0, shadowOf(notifications).size());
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
}
