/*
 * Open registers a ride under a new context handle, and the protocol factory turns that handle
 * into a session, or returns 0 for a handle it never registered. Each prepareView rebuilds the
 * session's action map, so handles from an earlier answer no longer pick a plan. It draws grid
 * lines at each ten-minute mark after the earliest start, up to the latest end. The resetter
 * clears contexts and sessions, then calls the base service's reset.
 */
package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.alternative_trip_plan.AlternativeTripPlans;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGrid;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGridLine;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlanCell;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.alternative_trip_plan.service.
 * AlternativeTripPlansBusinessService's natives (similar trips while riding). The context comes
 * from a ride's tapAlternativeTripPlan (ShadowTransitRide.open). On prepareView the protocol sends the
 * similar trips: Feed's other plans between the ride's ends, leaving now, each a trip planner cell whose
 * time is the action that picks it, and a minibar naming the trip they replace. Picking one hands the
 * plan to the ride (the ride's observer gets onUseAlternativeTripPlan).
 */
@Implements(className = "com.calvalio.droid.alternative_trip_plan.service.AlternativeTripPlansBusinessService",
        isInAndroidSdk = false)
public class ShadowAlternativeTripPlansBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Map<Long, ShadowTransitRide.Ride> contexts = new HashMap<>();
    private static final Protocols<Session> sessions = new Protocols<>();

    private static final class Session implements Protocol {
        final ShadowTransitRide.Ride ride;
        final Map<Long, Feed.Plan> actions = new HashMap<>();
        CppValueCallback<AlternativeTripPlans> callback;
        int width;

        Session(ShadowTransitRide.Ride ride) {
            this.ride = ride;
        }

        @Override
        public void prepareView() {
            long now = System.currentTimeMillis();
            List<Feed.Plan> plans = ShadowTransitRide.similarTrips(ride, now);
            long start = now, end = now;
            for (Feed.Plan p : plans) {
                start = Math.min(start, p.startMs());
                end = Math.max(end, p.endMs());
            }
            actions.clear();
            List<TripPlannerCell> cells = new ArrayList<>();
            for (int i = 0; i < plans.size(); i++) {
                TripPlanCell c = Searches.TripPlans.cell(plans.get(i), i, start, -1);
                long action = newHandle();
                actions.put(action, plans.get(i));
                cells.add(new TripPlanCell(action, i, 0, 1, c.getLeftText(), c.getRightText(), c.getAccessibilityLabel(),
                        "Use this trip", c.getTimebar(), null, 1.0));
            }
            List<TimebarGridLine> lines = new ArrayList<>();
            long step = 10 * 60_000L;
            for (long t = (start / step + 1) * step; t <= end; t += step) {
                lines.add(new TimebarGridLine(ShadowTransitRide.clock(t), new Colors(ShadowTransitRide.GREY), 0,
                        new Colors(0x22000000), Searches.TripPlans.dp(t - start)));
            }
            TimebarGrid grid = new TimebarGrid(start / 1000.0, Searches.DP_PER_MINUTE * 10, Searches.TripPlans.dp(end - start),
                    lines.toArray(new TimebarGridLine[0]));
            Feed.Plan own = ride.plan;
            String title = plans.isEmpty() ? "No similar trips" : plans.size() + (plans.size() == 1 ? " similar trip" : " similar trips");
            MinibarViewModel minibar = new MinibarViewModel(title, null, "Instead of " + ShadowTransitRide.clock(own.startMs())
                    + " – " + ShadowTransitRide.clock(own.endMs()), null, -1, new ActionViewModel[0], null, title, null, null,
                    null, null);
            AlternativeTripPlans model = new AlternativeTripPlans(minibar, cells.toArray(new TripPlannerCell[0]), grid);
            CppValueCallback<AlternativeTripPlans> cb = callback;
            if (cb != null) post(() -> cb.onResponse(model));
        }

        @Override
        public void userPerformedAction(long action) {
            Feed.Plan chosen = actions.get(action);
            if (chosen != null) ShadowTransitRide.useAlternative(ride, chosen);
        }
    }

    /** A context for the similar trips of a ride. */
    static synchronized long open(ShadowTransitRide.Ride ride) {
        long context = newHandle();
        contexts.put(context, ride);
        return context;
    }

    @Implementation
    protected long createAlternativeTripPlansInteractionProtocol(long context) {
        ShadowTransitRide.Ride ride;
        synchronized (ShadowAlternativeTripPlansBusinessService.class) {
            ride = contexts.get(context);
        }
        if (ride == null) return 0;
        return sessions.open(new Session(ride));
    }

    @Implementation
    protected void createAlternativeTripPlansResultObservable(long protocolHandle, CppValueCallback<AlternativeTripPlans> observer) {
        Session s = sessions.get(protocolHandle);
        if (s != null) s.callback = observer;
    }

    @Implementation
    protected void setDisplayAreaWidth(long protocolHandle, int minibarDisplayAreaWidth, int tripPlansDisplayAreaWidth) {
        Session s = sessions.get(protocolHandle);
        if (s != null) s.width = tripPlansDisplayAreaWidth;
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
        sessions.close(protocolHandle);
    }

    @Resetter
    public static synchronized void reset() {
        contexts.clear();
        sessions.clear();
        ShadowBasicViewModuleProtocolService.reset();
    }
}
