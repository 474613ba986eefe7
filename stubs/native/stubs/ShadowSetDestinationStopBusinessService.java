package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.StopPath;
import com.calvalio.droid.shared.model.cpp.schedule.DestinationStop;
import com.calvalio.droid.shared.model.cpp.ItineraryItem;
import com.calvalio.droid.shared.model.cpp.schedule.StopItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.stop_dialog.service.SetDestinationStopBusinessService's
 * natives (destination stop): a set-destination context names a Feed route, direction and the
 * stop a rider boards at; its view model lists the stops after that one, and the stop the rider picks
 * is remembered for that route, direction and stop for the run.
 */
@Implements(className = "com.calvalio.droid.stop_dialog.service.SetDestinationStopBusinessService", isInAndroidSdk = false)
public class ShadowSetDestinationStopBusinessService {
    private record Trip(int routeId, int dir, int fromStopId) {}

    private static final Map<Long, Trip> contexts = new HashMap<>();
    private static final Map<Long, Trip> protocols = new HashMap<>();
    private static final Map<Trip, Integer> destinations = new HashMap<>();
    private static long nextHandle = 5_000_000;

    @Resetter
    public static void reset() {
        contexts.clear();
        protocols.clear();
        destinations.clear();
    }

    /** A context for choosing where to get off route routeId (direction dir) boarded at fromStopId. */
    public static synchronized long destinationContext(int routeId, int dir, int fromStopId) {
        long handle = nextHandle++;
        contexts.put(handle, new Trip(routeId, dir, fromStopId));
        return handle;
    }

    /** The stop id chosen as destination for that trip, -1 when none. */
    public static int destination(int routeId, int dir, int fromStopId) {
        return destinations.getOrDefault(new Trip(routeId, dir, fromStopId), -1);
    }

    /** Forgets the stop chosen for that trip. */
    public static void clearDestination(int routeId, int dir, int fromStopId) {
        destinations.remove(new Trip(routeId, dir, fromStopId));
    }

    @Implementation
    protected long fetchSetDestinationViewModel(long context, CppValueCallback<DestinationStop> callback) {
        Trip trip = contexts.get(context);
        if (trip == null) return 0;
        long handle;
        synchronized (ShadowSetDestinationStopBusinessService.class) {
            handle = nextHandle++;
        }
        protocols.put(handle, trip);
        DestinationStop model = build(trip);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(model));
        return handle;
    }

    @Implementation
    protected void selectDestination(long handle, int index) {
        Trip trip = protocols.get(handle);
        if (trip == null) return;
        List<Feed.Stop> after = stopsAfter(trip);
        if (index >= 0 && index < after.size()) destinations.put(trip, after.get(index).id());
        ShadowScheduleBusinessService.destinationChanged();
    }

    private static List<Feed.Stop> stopsAfter(Trip trip) {
        List<Feed.Stop> stops = Feed.get().stopsOf(trip.routeId(), trip.dir());
        int from = 0;
        while (from < stops.size() && stops.get(from).id() != trip.fromStopId()) from++;
        return stops.subList(Math.min(from + 1, stops.size()), stops.size());
    }

    private static DestinationStop build(Trip trip) {
        Feed.Route route = null;
        for (Feed.Route r : Feed.get().routes()) if (r.id() == trip.routeId()) route = r;
        List<Feed.Stop> after = stopsAfter(trip);
        int chosen = destinations.getOrDefault(trip, -1), selected = -1;
        ItineraryItem[] items = new ItineraryItem[after.size()];
        Colors text = new Colors(0xFF1B1B1B, 0xFFFFFFFF);
        for (int i = 0; i < items.length; i++) {
            Feed.Stop s = after.get(i);
            if (s.id() == chosen) selected = i;
            items[i] = new StopItem(s.name(), null, s.code(), null, s.id() == chosen, true, false, i < items.length - 1,
                    -1, s.id(), null, new StopPath(null, null, null, null), s.name(), -1L, text,
                    ItineraryItem.ItineraryItemType.StopItemType.ordinal());
        }
        return new DestinationStop(new Colors(route != null ? route.color() : 0xFF2C7BE5), items, selected);
    }
}
