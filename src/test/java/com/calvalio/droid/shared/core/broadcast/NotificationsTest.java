/*
 * Sends broadcasts straight to TransitBroadcastReceiver and reads the shadow NotificationManager
 * after idling the main looper. An alarm is posted under the tag "alarm_" plus its payload's alarm
 * id and removed by an "alarm-dismiss" broadcast carrying that id. An alert is posted only when
 * its payload names a route, under "alert_" plus the route id, so a later alert for the same route
 * replaces the earlier one. The last test runs a push built by the stub notification loader
 * through its content intent to the route details screen of a running TransitActivity.
 */
package com.calvalio.droid.shared.core.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.routedetails.RouteDetailsScreen;
import com.calvalio.droid.shared.activity.TransitActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowNotificationLoader;

/** A stop alarm sent to the app's receiver is posted as a notification under its alarm's tag, and its dismissal takes it away. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void alarmIsPostedThenDismissed() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The payload is JSON text inside a string extra. Its alarm_id of 7 gives the tag
        // "alarm_7" read below, with notification id 0.
        app.sendBroadcast(new Intent(app, TransitBroadcastReceiver.class)
                .putExtra("title", "24 Sherbrooke")
                .putExtra("body", "Your bus leaves Sherbrooke / Peel in 5 min")
                .putExtra("category", "alarm")
                .putExtra("payload", "{\"alarm_id\":7,\"global_route_id\":24}"));
        // Broadcasts are delivered through the main looper, so it is idled before the manager is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getNotification("alarm_7", 0);
        assertEquals("24 Sherbrooke", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_ALARM, posted.category);
        assertTrue(posted.contentIntent != null);

        // The dismissal carries the id as an int extra named "alarmId", not inside a JSON payload.
        app.sendBroadcast(new Intent(app, TransitBroadcastReceiver.class).putExtra("category", "alarm-dismiss").putExtra("alarmId", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void alertsArePostedPerRouteAndOnlyWithARoute() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // This alert has neither payload nor route, and the count below stays 0.
        Intent noRoute = new Intent(app, TransitBroadcastReceiver.class).putExtra("title", "Detour").putExtra("category", "alert");
        app.sendBroadcast(noRoute);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());

        // new Intent(noRoute) copies the title and category and only adds the payload. Here the
        // route id is a JSON string, "55", not a number.
        app.sendBroadcast(new Intent(noRoute).putExtra("payload", "{\"global_route_id\":\"55\",\"severity\":\"3\"}"));
        // The second alert spells the key globalRouteId. The single notification left under
        // "alert_55" carries this alert's title, so both spellings resolve to the same route and
        // the later post replaces the earlier.
        app.sendBroadcast(new Intent(noRoute).putExtra("title", "Detour ends").putExtra("payload", "{\"globalRouteId\":\"55\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        Notification alert = shadowOf(manager).getNotification("alert_55", 0);
        assertEquals("Detour ends", alert.extras.getString(Notification.EXTRA_TITLE));
        // The alert notification carries exactly one action.
        assertEquals(1, alert.actions.length);
    }

    /** From the app: a push the messaging service delivers shows as a notification, and its tap opens its line's alerts. */
    @Test
    public void aPushShowsAndItsTapOpensItsLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A location is set before the activity is built, so the main screen starts with it.
        JobTests.locateAt(45.5106, -73.5646);
        ActivityController<TransitActivity> run = Robolectric.buildActivity(TransitActivity.class).setup();
        JobTests.run(2);
        // The push intent comes from the stub loader and goes out as an ordered broadcast with no
        // required permission.
        app.sendOrderedBroadcast(ShadowNotificationLoader.push(app.getPackageName(), new JSONObject().put("title", "Detour on the 55")
                .put("body", "Buses skip Saint-Laurent / Mont-Royal").put("category", "alert").put("payload", "{\"global_route_id\":\"55\"}")), null);
        // The notification is awaited rather than read at once, because it appears only after the
        // push has been handled.
        Notification posted = JobTests.await("the push shown", () -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification("alert_55", 0));
        assertEquals("Buses skip Saint-Laurent / Mont-Royal", posted.extras.getString(Notification.EXTRA_TEXT));

        posted.contentIntent.send(); // the user taps it in the shade
        // Sending the content intent only records a started activity. newIntent hands it to the
        // running activity, as the system would for one already on top.
        run.newIntent(shadowOf(app).getNextStartedActivity()); // the app, on top, gets its intent
        // The screen is awaited until it is a RouteDetailsScreen whose view exists, because texts
        // are read from that view next.
        RouteDetailsScreen line = JobTests.await("the line opened", () -> run.get().getSupportFragmentManager().findFragmentById(R.id.screen) instanceof RouteDetailsScreen r && r.getView() != null ? r : null);
        JobTests.await("its alert shown", () -> JobTests.texts(line.requireView()).contains("Detour on Saint-Laurent"));
    }
}
