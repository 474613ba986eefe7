/*
 * Java entry points for trip and route alarms whose work happens in native code. The public
 * wrappers pass each model object's native reference, not the object itself, along with a
 * StatusChangeListener. Native code reports the outcome through that listener rather than through
 * a return value. The two route lookups are native methods exposed directly and return NearbyRoute
 * objects built on the native side.
 */
package com.calvalio.droid.shared.data;

import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.util.CppReference;

public class ScheduleAlarm {
    /**
     * Native code calls these methods back to report the result of adding or removing an alarm.
     * Native code finds them by name and signature.
     */
    public interface StatusChangeListener {
        @CppReference
        void onAlarmAdded(boolean success, int requestCode, int value);

        @CppReference
        void onAlarmRemoved(boolean success);
    }

    public static void scheduleTripAlarm(String packageName, String alarmToken, TripPlan tripPlan, int timeInSeconds, StatusChangeListener scheduleAlarm) {
        // tripPlan must be non-null; its _ref field is read before the native call.
        addTripAlarm(packageName, alarmToken, tripPlan._ref, timeInSeconds, scheduleAlarm);
    }

    public static void cancelRouteAlarm(int notificationId, NearbyRoute routeNotification, StatusChangeListener scheduleAlarm) {
        // Routes expose their reference through get_ref(), unlike TripPlan's _ref field.
        removeAlarm(notificationId, routeNotification.get_ref(), scheduleAlarm);
    }

    public static void cancelTripAlarm(TripPlan tripPlan, StatusChangeListener scheduleAlarm) {
        removeTripAlarm(tripPlan._ref, scheduleAlarm);
    }

    private static native void addTripAlarm(String packageName, String alarmToken, long tripPlanRef, int timeInSeconds, StatusChangeListener statusChangeListener);

    /**
     * Looks up by alarm id; the overload below identifies the route by route id, direction,
     * position and itinerary.
     */
    public static native NearbyRoute getRouteForAlarm(int alarmId);

    public static native NearbyRoute getRouteForAlarmInfo(int globalRouteId, int direction, double latitude, double longitude, int itineraryId);

    private static native void removeAlarm(int notificationId, long routeRef, StatusChangeListener statusChangeListener);

    private static native void removeTripAlarm(long tripPlanRef, StatusChangeListener statusChangeListener);
}
