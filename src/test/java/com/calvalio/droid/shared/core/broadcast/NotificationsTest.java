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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 26: a stop alarm sent to the app's receiver is posted as a notification under its alarm's tag, and its dismissal takes it away. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void alarmIsPostedThenDismissed() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(new Intent(app, TransitBroadcastReceiver.class)
                .putExtra("title", "24 Sherbrooke")
                .putExtra("body", "Your bus leaves Sherbrooke / Peel in 5 min")
                .putExtra("category", "alarm")
                .putExtra("payload", "{\"alarm_id\":7,\"global_route_id\":24}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getNotification("alarm_7", 0);
        assertEquals("24 Sherbrooke", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_ALARM, posted.category);
        assertTrue(posted.contentIntent != null);

        app.sendBroadcast(new Intent(app, TransitBroadcastReceiver.class).putExtra("category", "alarm-dismiss").putExtra("alarmId", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void alertsArePostedPerRouteAndOnlyWithARoute() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Intent noRoute = new Intent(app, TransitBroadcastReceiver.class).putExtra("title", "Detour").putExtra("category", "alert");
        app.sendBroadcast(noRoute);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());

        app.sendBroadcast(new Intent(noRoute).putExtra("payload", "{\"global_route_id\":\"55\",\"severity\":\"3\"}"));
        app.sendBroadcast(new Intent(noRoute).putExtra("title", "Detour ends").putExtra("payload", "{\"globalRouteId\":\"55\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        Notification alert = shadowOf(manager).getNotification("alert_55", 0);
        assertEquals("Detour ends", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, alert.actions.length);
    }
}
