/*
 * Loads a single NearbyRoute in the background, using DialogAsyncTask's loading dialog, and passes
 * it to a GeocodeCallback. A task is built for one of two cases. In the global-route case, the
 * route is looked up near a location. In the alarm case, the route comes from a route, direction,
 * itinerary and position. fromBundle picks the case from the keys in a Bundle. Unused identifiers
 * are set to -1, and runInBackground checks these -1 values in a fixed order to choose a lookup.
 */
package com.calvalio.droid.shared.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.calvalio.droid.shared.data.ScheduleAlarm;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;

public class NearbyRouteTask extends DialogAsyncTask<NearbyRoute> {

    private final int globalRouteId;
    private final Location location;
    private final int alarmId;
    private final GeocodeCallback<NearbyRoute> callback;
    private final int itineraryId;
    /**
     * Stays -1 unless the alarm-detail constructor sets it.
     */
    private int direction = -1;

    public NearbyRouteTask(Context context, int globalRouteId, int alarmId, Location location, GeocodeCallback<NearbyRoute> callback) {
        super(context);
        this.globalRouteId = globalRouteId;
        this.location = location;
        // The -1 itinerary marks this as the global-route case, which is the first branch in
        // runInBackground.
        itineraryId = -1;
        this.alarmId = alarmId;
        this.callback = callback;
    }

    public NearbyRouteTask(Context context, int globalRouteId, int direction, Location location, int itineraryId, GeocodeCallback<NearbyRoute> callback) {
        super(context);
        this.globalRouteId = globalRouteId;
        this.location = location;
        // The alarm id is -1 here, so runInBackground reaches the alarm-id branch only if it never
        // matches the first two branches.
        alarmId = -1;
        this.itineraryId = itineraryId;
        this.callback = callback;
        this.direction = direction;
    }

    public static NearbyRouteTask forGlobalRoute(Context context, int globalRouteId, Location location, GeocodeCallback<NearbyRoute> callback) {
        // The -1 is the alarmId parameter, so a global-route task never takes the alarm-id branch.
        return new NearbyRouteTask(context, globalRouteId, -1, location, callback);
    }

    public static NearbyRouteTask forAlarm(Context context, int globalRouteId, int direction, Location location, int itineraryId, GeocodeCallback<NearbyRoute> callback) {
        return new NearbyRouteTask(context, globalRouteId, direction, location, itineraryId, callback);
    }

    /**
     * Keys are checked in this order: alert route, chat route, alarm. Only the first key found is
     * used, and null is returned when none is present.
     */
    public static NearbyRouteTask fromBundle(Context context, Location location, Bundle bundle, GeocodeCallback<NearbyRoute> callback) {
        NearbyRouteTask task = null;

        if (bundle.containsKey("alert_global_route_id")) {
            task = forGlobalRoute(context, bundle.getInt("alert_global_route_id"), location, callback);
        } else if (bundle.containsKey("chat_global_route_id")) {
            task = forGlobalRoute(context, bundle.getInt("chat_global_route_id"), location, callback);
        } else if (bundle.containsKey("alarm_id")) {
            // In this case the caller's location is ignored and a new one is built from the
            // bundle's coordinates; alarm_id serves only as the trigger. Bundle getters return 0
            // for any missing key.
            NearbyRouteTask task2;
            int direction = bundle.getInt("direction_type");
            double latitude = bundle.getDouble("latitude");
            double longitude = bundle.getDouble("longitude");
            int itineraryId = bundle.getInt("itinerary_id");
            int routeId = bundle.getInt("global_route_id");
            Location targetLocation = new Location("alarmLocation");
            targetLocation.setLongitude(longitude);
            targetLocation.setLatitude(latitude);

            task2 = forAlarm(context, routeId, direction, targetLocation, itineraryId, callback);
            task = task2;
        }

        return task;
    }

    @Override
    public NearbyRoute runInBackground() {
        NearbyRoute route = null;
        // Branch 1: the route is fetched from TransitLib for that single id near the location, and
        // the first element is used; an empty or null array yields null.
        if (globalRouteId != -1 && location != null && itineraryId == -1) {
            NearbyRoute[] routes = TransitLib.getInstance(getContext()).getRoutes(new int[]{globalRouteId}, location.getLatitude(), location.getLongitude());

            if (routes != null && routes.length > 0) {
                route = routes[0];
            }
        } else if (globalRouteId != -1 && location != null) {
            // Branch 2 is reached when an itinerary id is set: the route is built from the alarm
            // details.
            route = ScheduleAlarm.getRouteForAlarmInfo(globalRouteId, direction, location.getLatitude(), location.getLongitude(), itineraryId);
        } else if (alarmId != -1) {
            route = ScheduleAlarm.getRouteForAlarm(alarmId);
        }

        return route;
    }

    @Override
    protected void onResult(NearbyRoute route) {
        // The route may be null when no branch matched or a lookup found nothing; a null callback
        // just drops the result.
        if (callback != null) {
            callback.onResult(route);
        }
    }
}
