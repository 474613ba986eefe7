package com.calvalio.droid.shared.data;

import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.util.CppReference;

/**
 * A Java front end to native alarm scheduling. Trip plans and routes are passed to native code as
 * their native reference handles.
 */
public class ScheduleAlarm {
    /**
     * Native code calls these methods back to report the result of adding or removing an alarm.
     * Their parameter names are used as they stand.
     */
    public interface StatusChangeListener {
        @CppReference
        void onAlarmAdded(boolean z, int i, int i2);

        @CppReference
        void onAlarmRemoved(boolean z);
    }

    public static void scheduleTripAlarm(String tripTitle, String tripMessage, TripPlan tripPlan, int timeInSeconds, StatusChangeListener scheduleAlarm) {
        addTripAlarm(tripTitle, tripMessage, tripPlan._ref, timeInSeconds, scheduleAlarm);
    }

    public static void cancelRouteAlarm(int notificationId, NearbyRoute routeNotification, StatusChangeListener scheduleAlarm) {
        removeAlarm(notificationId, routeNotification.get_ref(), scheduleAlarm);
    }

    public static void cancelTripAlarm(TripPlan tripPlan, StatusChangeListener scheduleAlarm) {
        removeTripAlarm(tripPlan._ref, scheduleAlarm);
    }

    private static native void addTripAlarm(String str, String str2, long j, int i, StatusChangeListener statusChangeListener);

    public static native NearbyRoute getRouteForAlarm(int i);

    public static native NearbyRoute getRouteForAlarmInfo(int i, int i2, double d, double d2, int i3);

    private static native void removeAlarm(int i, long j, StatusChangeListener statusChangeListener);

    private static native void removeTripAlarm(long j, StatusChangeListener statusChangeListener);
}
