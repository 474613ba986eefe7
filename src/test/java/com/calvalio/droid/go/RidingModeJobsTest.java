package com.calvalio.droid.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvalio.CAL.R;
import com.calvalio.droid.alternative_trip_plan.AlternativeTripPlanScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;

import app.ride.RideViewModel;
import io.reactivex.observers.TestObserver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Feed;
import stubs.ShadowTransitRide;

/** Jobs 12 and 13: a GO ride the native hands to the app (restoreTripPlanIfNeeded), and its similar trips. */
@RunWith(RobolectricTestRunner.class)
public class RidingModeJobsTest {
    /** From near Atwater to Sherbrooke / Saint-Laurent: the metro, or the 24 along Sherbrooke. */
    private static final double[] FROM = {45.4905, -73.5858}, TO = {45.5133, -73.5695};

    private static TransitActivity start() {
        TransitActivity activity = Robolectric.buildActivity(TransitActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Feed.Plan feedPlan() {
        return Feed.get().plan(FROM[0], FROM[1], TO[0], TO[1], System.currentTimeMillis()).get(0);
    }

    /** The first view with this id that is shown. */
    private static View shown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The ride's rules: GO starts once per start, the reminder and walk are the user's, no crowding answer off board. */
    @Test
    public void rideKeepsTheUsersSettings() {
        RideViewModel ride = new RideViewModel(RuntimeEnvironment.getApplication());
        Bundle args = new Bundle();
        args.putInt("context", 2);
        ride.createRide(args, ShadowTransitRide.tripPlan(feedPlan()), null);
        int before = TransitLib.getNumberOfGoTripInLastThirtyDays();
        ride.ride.start();
        ride.ride.start();
        assertEquals(before + 1, TransitLib.getNumberOfGoTripInLastThirtyDays());
        ride.setAlarmOffset(5);
        assertEquals(5, ride.getAlarmOffset());
        assertEquals(5, TransitLib.getInstance(RuntimeEnvironment.getApplication()).getRidingModeAlarmOffset());
        ride.setWalkDuration(600);
        assertEquals(600f, ride.getEstimatedWalkDuration(), 0f);
        TestObserver<CrowdsourceLiveStats> noVehicle = ride.ride.sendCrowdingSurveyAnswer(null).test();
        idle();
        noVehicle.assertError(IllegalStateException.class);
    }

}
