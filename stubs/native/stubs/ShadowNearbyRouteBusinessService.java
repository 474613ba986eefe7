package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.NearbyResult;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.RouteDirection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.nearby.service.NearbyRouteBusinessService's
 * natives (nearby departures): the routes of Feed with a stop within 1 km of the location, of the
 * modes the user shows (ShadowSettingService.shows), one direction per line direction at its closest
 * stop, with the next departures from now; what the cell says aloud ends with the walk to that stop in
 * the user's units (ShadowTransitLib.distance). A direction
 * with no departure in the next hour is inactive: its route goes to the inactives until
 * toggleInactiveServices merges them in. The native keeps each result and answers update and toggle by
 * sending the recomputed result again through the search's callback, as an update (the app patches the rows
 * it has) while its lines stay the same, else as a new result (e.g. a mode hidden in settings); cleanUp forgets it. When a ride-hail
 * provider is set (RideshareProviderStandIn), its products near the location lead the list as one cell.
 */
@Implements(className = "com.calvalio.droid.nearby.service.NearbyRouteBusinessService", isInAndroidSdk = false)
public class ShadowNearbyRouteBusinessService {
    private static final double RADIUS_METERS = 1000;
    private static final long HOUR_MS = 3_600_000L;
    /** Codes the Java side maps through ErrorType (code - 1). */
    private static final int REGION_UNSUPPORTED = 5, NO_NEARBY_LINES = 6;
    private static final AtomicLong NEXT_REF = new AtomicLong(1);
    private static final Map<Long, Search> SEARCHES = new ConcurrentHashMap<>();

    private static final class Search {
        final double lat, lon;
        final CppValueCallback<NearbyResult> callback;
        boolean mergeInactive;
        List<Object> lines; // of the last result sent: active, inactive, merged

        Search(double lat, double lon, CppValueCallback<NearbyResult> callback) {
            this.lat = lat;
            this.lon = lon;
            this.callback = callback;
        }
    }

    @Implementation
    protected void findRoutesNearLocation(double lat, double lon, boolean loadSchedule, CppValueCallback<NearbyResult> callback) {
        long ref = NEXT_REF.getAndIncrement();
        // 0,0 is the Java side's "no location given" (a null LatLng, the widget's request): the device's location
        ShadowTransitLib.Fix at = lat == 0 && lon == 0 ? ShadowTransitLib.location() : null;
        Search search = at != null ? new Search(at.lat(), at.lon(), callback) : new Search(lat, lon, callback);
        SEARCHES.put(ref, search);
        callback.onResponse(compute(ref, search, true));
    }

    /** Recomputes the result from now and sends it again as an update. */
    @Implementation
    protected void updateRoutesNearLocation(int rejectedItineraryId, int position, boolean mainAsap, long nearbyResultPtr) {
        Search search = SEARCHES.get(nearbyResultPtr);
        if (search != null) search.callback.onResponse(compute(nearbyResultPtr, search, false));
    }

    @Implementation
    protected void toggleInactiveServices(double lat, double lon, long nearbyResultPtr) {
        Search search = SEARCHES.get(nearbyResultPtr);
        if (search != null) {
            search.mergeInactive = !search.mergeInactive;
            search.callback.onResponse(compute(nearbyResultPtr, search, false));
        }
    }

    @Implementation
    protected void cleanUp(long nearbyResultPtr) {
        SEARCHES.remove(nearbyResultPtr);
    }

    private static NearbyResult compute(long ref, Search search, boolean nearby) {
        Feed feed = Feed.get();
        if (!feed.inRegion(search.lat, search.lon)) {
            return new NearbyResult(ref, REGION_UNSUPPORTED, new NearbyService[0], new NearbyService[0], nearby, -1);
        }
        long now = System.currentTimeMillis();
        Map<Feed.Route, List<RouteDirection>> active = new LinkedHashMap<>(), inactive = new LinkedHashMap<>();
        Map<Feed.Route, Integer> distances = new LinkedHashMap<>();
        Map<Feed.Route, Trips.Trip> activeTrips = new LinkedHashMap<>(), inactiveTrips = new LinkedHashMap<>();
        for (Feed.Hit hit : feed.nearbyRoutes(search.lat, search.lon, RADIUS_METERS)) {
            if (!ShadowSettingService.shows(hit.route().mode())) continue;
            long[] next = feed.nextDepartures(hit.route().id(), hit.direction().index(), hit.stop().id(), now, 3);
            boolean running = next.length > 0 && next[0] - now <= HOUR_MS;
            RouteDirection direction = direction(feed, hit, next, now);
            direction.accessibilityString += ", " + ShadowTransitLib.distance(hit.meters()) + " away. ";
            (running ? active : inactive).computeIfAbsent(hit.route(), r -> new ArrayList<>()).add(direction);
            distances.putIfAbsent(hit.route(), (int) Math.round(hit.meters()));
            (running ? activeTrips : inactiveTrips).putIfAbsent(hit.route(), new Trips.Trip(hit.route().id(), hit.direction().index(), hit.stop().id()));
        }
        List<Object> lines = List.of(List.copyOf(active.keySet()), List.copyOf(inactive.keySet()), search.mergeInactive);
        nearby |= !lines.equals(search.lines);
        search.lines = lines;
        if (active.isEmpty() && inactive.isEmpty()) {
            return new NearbyResult(ref, NO_NEARBY_LINES, new NearbyService[0], new NearbyService[0], nearby, -1);
        }
        List<NearbyService> services = routes(active, distances, activeTrips);
        List<NearbyService> inactives = routes(inactive, distances, inactiveTrips);
        NearbyService rideshare = ShadowTripPlanBusinessService.nearby(search.lat, search.lon);
        if (rideshare != null) services.add(0, rideshare); // the ride-hail provider's products here, when one is set
        if (search.mergeInactive) {
            services.addAll(inactives);
            inactives.clear();
        }
        return new NearbyResult(ref, 0, services.toArray(new NearbyService[0]), inactives.toArray(new NearbyService[0]), nearby, -1);
    }

    private static List<NearbyService> routes(Map<Feed.Route, List<RouteDirection>> byRoute, Map<Feed.Route, Integer> distances,
                                              Map<Feed.Route, Trips.Trip> trips) {
        List<NearbyService> out = new ArrayList<>();
        for (Map.Entry<Feed.Route, List<RouteDirection>> e : byRoute.entrySet()) {
            Feed.Route r = e.getKey();
            out.add(Trips.nearbyRoute(r, e.getValue().toArray(new RouteDirection[0]), trips.get(r), distances.get(r)));
        }
        return out;
    }

    static RouteDirection direction(Feed feed, Feed.Hit hit, long[] next, long now) {
        return Trips.direction(feed, hit.route(), hit.direction(), hit.stop(), next, now);
    }
}
