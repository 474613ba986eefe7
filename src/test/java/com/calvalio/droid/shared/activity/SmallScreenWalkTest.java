/*
 * Walks by touch from the splash through onboarding into the main screen, its profile and avatar
 * picker, then back to a nearby line and its schedule, on a 360 x 740 dp configuration in native
 * graphics mode. shown() finds a visible view by id and passes it to check(), which asserts the
 * view has a size, lies inside the root view and receives a finger placed at its centre. touch()
 * then sends a down and an up at that centre. Between steps, pending work is run through JobTests
 * so that views created by the app's jobs exist before the next lookup.
 */
package com.calvalio.droid.shared.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The ways in from the start, by touch, on a phone of 360 x 740 dp: each control on the way has a size, lies on the screen and takes a finger at its centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class SmallScreenWalkTest {
    @Test
    public void theScreensNearTheStartTakeTouches() {
        Activity splash = Robolectric.buildActivity(SplashActivityDefault.class).setup().get();
        // The main looper is advanced 400 ms so that whatever the splash posts within that time
        // has run before its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The onboarding is built from the intent the splash started, so it gets that intent's
        // extras.
        Activity onboarding = Robolectric.buildActivity(TransitOnboardingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shown(onboarding, R.id.tv_allright);
        // Only "Not now" is tapped; the other onboarding button is checked for size, position and
        // reach but left alone.
        touch(shown(onboarding, R.id.tv_not_now));
        // The location and online state are set before the main activity is built, so its first
        // nearby load runs with them.
        JobTests.locateAt(45.5040, -73.5715);
        JobTests.online();
        Activity main = Robolectric.buildActivity(TransitActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        // The row labelled "24" is kept so the same view can be checked again after the back
        // presses below.
        View line = JobTests.await("Nearby's lines", () -> JobTests.find(main.getWindow().getDecorView(), "24"));
        shown(main, R.id.ticket_brand);
        shown(main, R.id.ticket_action);
        touch(shown(main, R.id.avatarView));
        JobTests.await("the profile", () -> JobTests.find(main.getWindow().getDecorView(), "Riders you helped"));
        shown(main, R.id.minimizeButton);
        shown(main, R.id.accountFloatingCell);
        touch(shown(main, R.id.avatar));
        JobTests.await("the avatar picker", () -> main.findViewById(R.id.shuffleButton));
        shown(main, R.id.shuffleButton);
        // The two back presses, with pending work run between them, are expected to close the
        // picker and the profile and bring the saved row back into view.
        main.onBackPressed();
        JobTests.run(1);
        main.onBackPressed();
        touch(check("24", JobTests.await("Nearby again", () -> line.isShown() ? line : null)));
        touch(shown(main, R.id.scheduleRow));
        shown(main, R.id.chooseDestinationStop);
    }

    /** The shown control with that id, checked. */
    private static View shown(Activity a, int id) {
        JobTests.run(1);
        // The id's resource entry name labels assertion messages, e.g. "avatarView shown". The
        // search matches both id and isShown, so a hidden view with the same id is skipped.
        return check(a.getResources().getResourceEntryName(id), JobTests.find(a.getWindow().getDecorView(), w -> w.getId() == id && w.isShown()));
    }

    /** The control has a size and lies wholly on the screen, and a finger down on its centre reaches it (it is not covered). */
    private static View check(String name, View v) {
        assertNotNull(name + " shown", v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        // A view laid out as 0x48 px fails here, even if it is present and shown.
        assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight() + " px", v.getWidth() > 0 && v.getHeight() > 0);
        // Position is in window coordinates and is compared with the root view's size. For
        // example, a 100 px wide view at x = 300 in a 360 px root fails, since 300 + 100 > 360.
        assertTrue(name + " at " + at[0] + "," + at[1] + " lies off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
        // View has no public getter for its touch listener, so the current one is read through its
        // listener info by reflection. It can then be wrapped now and put back afterwards.
        View.OnTouchListener own = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(v, "getListenerInfo"), "mOnTouchListener");
        boolean[] reached = {false};
        // The wrapper marks that the event arrived and forwards it to the original listener. With
        // no original it returns false, so normal touch handling continues.
        v.setOnTouchListener((w, e) -> {
            reached[0] = true;
            return own != null && own.onTouch(w, e);
        });
        long t = SystemClock.uptimeMillis();
        // The down is dispatched from the root rather than to the view itself. A view lying over
        // this one's centre would take it first, and reached would stay false.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        // A cancel, not an up, ends the gesture, so checking a control never clicks it.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        // The original listener is restored before the assertion, so it is in place even when the
        // check fails.
        v.setOnTouchListener(own);
        assertTrue(name + " is covered: a finger on its centre doesn't reach it", reached[0]);
        return v;
    }

    /** A finger down and up on the view's centre; the app runs on. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Down and then up 50 ms later at the same centre form a tap. Unlike check(), nothing here
        // verifies that the view was the one reached.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        JobTests.run(1);
    }
}
