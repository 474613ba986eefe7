package stubs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.calvalio.droid.shared.data.ScheduleAlarm;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.data.ScheduleAlarm's trip-alarm natives
 * (GO's reminder set before the ride starts). The core has the app's push server send a
 * push to the device's token (the callers pass the package, then the token) the given seconds before the
 * trip plan's rider leaves: the first vehicle's departure less the walk to it (none when no walk comes
 * first), as GO counts down to leaving. Here the server's clock is the device's AlarmManager: at that time the push is delivered as the
 * messaging service delivers it (ShadowNotificationLoader.push), an "alarm" with the plan's boarding line
 * and stop, which TransitBroadcastReceiver posts. One alarm a trip plan; a new one replaces it, and
 * removing it cancels it. The listener hears the alarm's id and when it rings (seconds since the epoch).
 */
@Implements(className = "com.calvalio.droid.shared.data.ScheduleAlarm", isInAndroidSdk = false)
public class ShadowScheduleAlarm {
    private static final Map<Long, PendingIntent> alarms = new HashMap<>();
    private static int lastId;

    @Resetter
    public static synchronized void reset() {
        alarms.clear();
        lastId = 0;
    }

    @Implementation
    protected static void addTripAlarm(String packageName, String alarmToken, long tripPlanRef, int timeInSeconds, ScheduleAlarm.StatusChangeListener statusChangeListener) {
        Feed.Plan plan = ShadowTransitRide.planOf(tripPlanRef);
        Feed.Leg board = plan == null ? null : plan.legs().stream().filter(l -> l.route() != null).findFirst().orElse(null);
        if (board == null || alarmToken == null || alarmToken.isEmpty() || timeInSeconds <= 0) {
            ShadowBasicViewModuleProtocolService.post(() -> statusChangeListener.onAlarmAdded(false, -1, 0));
            return;
        }
        boolean walkFirst = plan.legs().get(0).route() == null && plan.legs().get(0).meters() > 0;
        Feed.Leg first = plan.legs().get(0);
        long at = board.startMs() - (walkFirst ? first.endMs() - first.startMs() : 0) - timeInSeconds * 1000L;
        String title = (walkFirst ? "Leave in " : "Your " + board.route().mode() + " leaves in ") + timeInSeconds / 60 + " min";
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent ring;
        int id;
        try {
            synchronized (ShadowScheduleAlarm.class) {
                id = ++lastId;
                JSONObject payload = new JSONObject().put("alarm_id", id).put("global_route_id", board.route().id())
                        .put("direction_type", board.direction().index()).put("grouping_headsign", board.direction().headsign())
                        .put("latitude", board.fromLat()).put("longitude", board.fromLon());
                ring = PendingIntent.getBroadcast(app, id, ShadowNotificationLoader.push(packageName, new JSONObject().put("title", title)
                        .put("body", board.route().shortName() + " at " + board.fromName() + ", " + ShadowTransitRide.clock(board.startMs()))
                        .put("category", "alarm").put("sound", "alarm.caf").put("payload", payload)), PendingIntent.FLAG_IMMUTABLE);
                PendingIntent before = alarms.put(tripPlanRef, ring);
                if (before != null) app.getSystemService(AlarmManager.class).cancel(before);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // the device's elapsed-time clock, so the alarm rings after the same wait whatever the wall clock does
        app.getSystemService(AlarmManager.class).setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + Math.max(0, at - System.currentTimeMillis()), ring);
        ShadowBasicViewModuleProtocolService.post(() -> statusChangeListener.onAlarmAdded(true, id, (int) (at / 1000)));
    }

    @Implementation
    protected static void removeTripAlarm(long tripPlanRef, ScheduleAlarm.StatusChangeListener statusChangeListener) {
        PendingIntent ring;
        synchronized (ShadowScheduleAlarm.class) {
            ring = alarms.remove(tripPlanRef);
        }
        if (ring != null) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class).cancel(ring);
        if (statusChangeListener != null) ShadowBasicViewModuleProtocolService.post(() -> statusChangeListener.onAlarmRemoved(ring != null));
    }
}
