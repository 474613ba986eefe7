package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.VehicleSheet;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.routedetails.service.VehicleSheetBusinessService's
 * natives (a vehicle's sheet): the VehicleLocation objects the core hands to route details are the
 * feed's runs placed by the timetable (vehicle(...), Feed.vehicles); a protocol made for one of them shows
 * its line and where the run is now by the clock (waiting to leave, between two stops, arrived), and how crowded the riders said the line is (the GO survey's
 * answers, ShadowRouteDetailsBusinessService.crowdLevel), none where nobody answered. Answers come on
 * the main looper.
 */
@Implements(className = "com.calvalio.droid.routedetails.service.VehicleSheetBusinessService", isInAndroidSdk = false)
public class ShadowVehicleSheetBusinessService extends ShadowBasicViewModuleProtocolService {
    static final String[] LEVELS = {"Not crowded", "Some crowding", "Crowded"};
    private static final Map<Long, Feed.Vehicle> VEHICLES = new ConcurrentHashMap<>();
    private static final Protocols<Protocol> PROTOCOLS = new Protocols<>();

    private static final class Protocol implements ShadowBasicViewModuleProtocolService.Protocol {
        final Feed.Vehicle vehicle;
        volatile CppValueCallback<VehicleSheet> sheet;
        volatile CppTwoValueCallback<String, Long> navigation;

        Protocol(Feed.Vehicle vehicle) {
            this.vehicle = vehicle;
        }

        @Override
        public void prepareView() {
            send();
        }

        void send() {
            CppValueCallback<VehicleSheet> cb = sheet;
            if (cb == null) return;
            VehicleSheet s = sheet(vehicle);
            post(() -> cb.onResponse(s));
        }
    }

    /** The line's name as a vehicle shows it: "55 to Saint-Laurent / Mont-Royal". */
    static String name(Feed.Route r, int dir) {
        return r.shortName() + " to " + Feed.get().headsign(r.directions()[dir]);
    }

    /** The run as the core hands it to the map, under a handle of its own. */
    static VehicleLocation vehicle(Feed.Vehicle v) {
        Feed.Route r = Feed.get().route(v.routeId());
        long ref = newHandle();
        VEHICLES.put(ref, v);
        return new VehicleLocation(ref, "vehicle-" + r.id() + "-" + v.dir() + "-" + v.startMs(), 4, name(r, v.dir()),
                v.lat(), v.lon(), "realtime_bus", new Colors(r.color()), -1, Integer.MAX_VALUE, -1,
                VehicleLocation.SourceType.Schedule.ordinal(), ShadowRouteDetailsBusinessService.crowdLevel(r.id()), new Avatar[0]);
    }

    @Implementation
    protected long createVehicleSheetInteractionProtocol(long vehicleLocationRef, long routeRef, long recipeRef) {
        Feed.Vehicle v = VEHICLES.get(vehicleLocationRef);
        if (v == null) return 0;
        return PROTOCOLS.open(new Protocol(v));
    }

    @Implementation
    protected void createVehicleSheetResultObservable(long protocol, CppValueCallback<VehicleSheet> callback) {
        Protocol p = PROTOCOLS.get(protocol);
        if (p == null) return;
        p.sheet = callback;
        p.send();
    }

    /** The sheet offers no action, so no event comes; the callback is kept as the core keeps it. */
    @Implementation
    protected void createNavigationEventObservable(long protocol, CppTwoValueCallback<String, Long> callback) {
        Protocol p = PROTOCOLS.get(protocol);
        if (p != null) p.navigation = callback;
    }

    @Implementation
    protected void cleanUp(long service) {
        PROTOCOLS.remove(service);
    }

    /** The run's line, where it is by the clock and the line's crowding. */
    private static VehicleSheet sheet(Feed.Vehicle v) {
        Feed feed = Feed.get();
        Feed.Route r = feed.route(v.routeId());
        List<Feed.Stop> stops = feed.stopsOf(r.id(), v.dir());
        long nowMs = System.currentTimeMillis();
        String start = DateTimeFormatter.ofPattern("HH:mm").withZone(feed.zone).format(Instant.ofEpochMilli(v.startMs()));
        String where = "Arrived at " + stops.get(stops.size() - 1).name();
        if (v.startMs() > nowMs) where = "Leaves " + stops.get(0).name() + " at " + start;
        for (Feed.Vehicle now : feed.vehicles(r.id(), v.dir(), nowMs)) {
            if (now.startMs() == v.startMs() && now.startMs() <= nowMs) {
                where = "Left " + stops.get(0).name() + " at " + start + ", between " + stops.get(now.at()).name()
                        + " and " + stops.get(now.at() + 1).name();
            }
        }
        int level = ShadowRouteDetailsBusinessService.crowdLevel(r.id());
        int answers = ShadowTransitRide.answersOn(r.id());
        return new VehicleSheet(name(r, v.dir()), where, new Avatar[0],
                Trips.serviceName(r), level, level < 0 ? null : LEVELS[level],
                level < 0 ? null : "Reported by " + answers + (answers == 1 ? " rider" : " riders"), null, null,
                new Colors(r.color()), -1, -1);
    }
}
