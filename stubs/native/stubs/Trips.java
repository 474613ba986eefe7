package stubs;

import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.calvalio.droid.shared.model.cpp.ScheduleItinerary;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.model.cpp.Stop;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The native core's handles for routes as the app holds them (stands in for libtransitBgtfs's
 * route objects and the contexts it hands between screens): each handle names a Feed route, one of
 * its directions and a stop on it. A NearbyRoute's ref, a route-details, schedule or alerts
 * context all resolve here, so the screen opened from one shows the same route, direction and stop.
 */
public final class Trips {
    public record Trip(int routeId, int dir, int stopId) {}

    private static final Map<Long, Trip> TRIPS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(7_000_000);

    private Trips() {}

    /** A new handle for the trip. */
    public static long handle(Trip trip) {
        long h = NEXT.getAndIncrement();
        TRIPS.put(h, trip);
        return h;
    }

    /** The trip a handle names, null for a handle the core never gave out. */
    public static Trip get(long handle) {
        return TRIPS.get(handle);
    }

    /** The trip on route routeId (direction dir, -1 for the first) at its stop closest to lat, lon. */
    public static Trip near(int routeId, int dir, double lat, double lon) {
        Feed feed = Feed.get();
        if (feed.route(routeId) == null) return null;
        int d = Math.max(dir, 0) % feed.route(routeId).directions().length;
        List<Feed.Stop> stops = feed.stopsOf(routeId, d);
        return new Trip(routeId, d, stops.get(Math.max(Feed.closestStopIndex(stops, lat, lon), 0)).id());
    }

    public static ServiceName serviceName(Feed.Route r) {
        Colors color = new Colors(r.color()), text = new Colors(r.textColor());
        return new ServiceName(null, null, r.shortName(), r.shortName(), null, color, text, color, null, null, 0, false, 1.0, -1);
    }

    /** The line's name as drawn on the line's own colour (the timetable's and the alerts' headers): in its text colour. */
    public static ServiceName serviceNameOnColor(Feed.Route r) {
        Colors color = new Colors(r.color()), text = new Colors(r.textColor());
        return new ServiceName(null, null, r.shortName(), r.shortName(), null, text, color, text, null, null, 0, false, 1.0, -1);
    }

    /** The trip's route as a nearby row: its direction at the trip's stop with the next departures from now. */
    public static NearbyRoute nearbyRoute(Trip trip) {
        Feed feed = Feed.get();
        Feed.Route r = feed.route(trip.routeId());
        Feed.Direction d = r.directions()[trip.dir()];
        Feed.Stop s = feed.stop(trip.stopId());
        long now = System.currentTimeMillis();
        RouteDirection direction = direction(feed, r, d, s, feed.nextDepartures(r.id(), d.index(), s.id(), now, 3), now);
        return nearbyRoute(r, new RouteDirection[]{direction}, trip, 0);
    }

    /** A NearbyRoute whose ref resolves to trip. */
    public static NearbyRoute nearbyRoute(Feed.Route r, RouteDirection[] directions, Trip trip, int distance) {
        return nearbyRoute(handle(trip), r, directions, distance);
    }

    /** The feed's route as the core hands it out: its colours, names and the given directions, under ref. */
    public static NearbyRoute nearbyRoute(long ref, Feed.Route r, RouteDirection[] directions, int distance) {
        Colors color = new Colors(r.color()), text = new Colors(r.textColor());
        return new NearbyRoute(ref, 0, r.id(), r.id(), r.feedId(), r.mode(), r.shortName(), r.longName(),
                r.mode(), directions, 0, color, color, text, text, text, null, null,
                r.shortName(), null, null, false, false, false, false, Feed.get().zone.getId(), false, false, color,
                distance, 0);
    }

    public static RouteDirection direction(Feed feed, Feed.Route r, Feed.Direction d, Feed.Stop s, long[] next, long now) {
        String headsign = feed.headsign(d);
        ScheduleItinerary[] itineraries = new ScheduleItinerary[next.length];
        for (int i = 0; i < next.length; i++) {
            itineraries[i] = new ScheduleItinerary(0, headsign, "", String.valueOf((next[i] - now) / 60_000), // minutes to it, as the app reads it
                    "", i == next.length - 1, next[i] / 1000, false, 0);
        }
        String minutes = next.length == 0 ? "" : String.valueOf((next[0] - now) / 60_000);
        Stop stop = new Stop(0, s.id(), s.name(), s.lat(), s.lon(), 0);
        return new RouteDirection("", headsign, "", headsign, headsign, headsign, headsign, headsign, stop, minutes,
                itineraries, 0, false, false, false, r.shortName() + " " + headsign + ", " + s.name());
    }
}
