package stubs;

import android.util.SparseArray;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.ItineraryItem;
import com.calvalio.droid.shared.model.cpp.LocalNotification;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.model.cpp.StopPath;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.AnswerViewModel;
import com.calvalio.droid.shared.model.cpp.riding.BasicLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.CollapsibleListItineraryItems;
import com.calvalio.droid.shared.model.cpp.riding.CrowdingSurveyViewModel;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;
import com.calvalio.droid.shared.model.cpp.riding.Leg;
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel;
import com.calvalio.droid.shared.model.cpp.riding.LegPathViewModel;
import com.calvalio.droid.shared.model.cpp.riding.ListViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.model.cpp.riding.TransitLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.TransitRide;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.cpp.riding.WalkLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.WalkStepViewModel;
import com.calvalio.droid.shared.model.cpp.schedule.StopItem;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import static stubs.ShadowBasicViewModuleProtocolService.post;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.model.cpp.riding.TransitRide's
 * natives (GO riding mode; the alternative plans start from it). A TripPlan the native hands out is one of
 * Feed's plans, kept under its _ref (tripPlan(plan)). A ride follows its plan against the clock and the
 * user's last fix (ShadowTransitLib.deviceFix()): before boarding the minibar counts down to leaving
 * (first departure less the walk, the user's walk duration when set), at the boarding stop it says to board,
 * on board it names the stop to get off at and the stops left, and asks how crowded the vehicle is; at that
 * stop it says to get off now, and once the fix leaves it, the next ride leg's boarding or the walk to the end
 * follows. A fix at a ride leg's stop past its first puts the rider on board; each new fix updates a started ride. A ride not yet started offers GO;
 * until boarding it offers the reminder, whose offset (seconds before leaving, or before the vehicle
 * leaves when no walk comes first) a started ride raises once as a go_mode notification. The list has
 * one walk cell per walk leg (its step, shown on a tap, with the distance in the user's units) and one
 * transit cell per ride leg, with the stops it passes; legs behind
 * the rider are disabled. Similar trips (other plans between
 * the same ends from now) show in the minibar; tapping them opens the alternative plans
 * (ShadowAlternativeTripPlansBusinessService). Alarm offset, walk duration and crowding answers are kept
 * per ride; a crowding answer, and a started ride that reaches its last stop (the ride completed), are answered
 * with the stats of the ride's lines: the user's answers there and where they stand among each line's riders.
 */
@Implements(className = "com.calvalio.droid.shared.model.cpp.riding.TransitRide", isInAndroidSdk = false)
public class ShadowTransitRide {
    static final int GREY = 0xFF9E9E9E, TEXT = 0xFF1B1B1B, WHITE = 0xFFFFFFFF;
    /** LegType ordinals of BasicLegViewModel. */
    private static final int TRANSIT_LEG = 2, WALK_LEG = 3;
    /** ActionViewModel.Type ordinals. */
    private static final int ALARM = 5, START_GO = 8;
    private static final double ARRIVED_METERS = 150;

    /** Feed plans behind TripPlan refs, and the rides. */
    private static final Map<Long, Feed.Plan> plans = new ConcurrentHashMap<>();
    private static final Map<Long, Ride> rides = new ConcurrentHashMap<>();
    /** Route ids behind the NearbyRoute refs handed out. */
    private static final Map<Long, Integer> routeRefs = new ConcurrentHashMap<>();
    /** Crowding answers by route id: ordinal counts. */
    private static final Map<Integer, int[]> crowding = new HashMap<>();

    static final class Ride {
        final long ref;
        Feed.Plan plan;
        final TransitRide.Observer observer;
        final TripPlan master;
        int alarmOffset, walkSeconds = -1;
        /** Ride legs behind the rider; gettingOff: the fix is at the last stop of the next one. */
        int done;
        boolean started, completed, reminded, automaticRegion = true, gettingOff;
        Integer answered;

        Ride(long ref, Feed.Plan plan, TransitRide.Observer observer, TripPlan master) {
            this.ref = ref;
            this.plan = plan;
            this.observer = observer;
            this.master = master;
        }
    }

    /** The TripPlan object the native builds for one of Feed's plans (its legs carry the routes). */
    public static TripPlan tripPlan(Feed.Plan plan) {
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        plans.put(ref, plan);
        List<Feed.Leg> legs = plan.legs();
        Leg[] out = new Leg[legs.size()];
        boolean transit = false;
        for (int i = 0; i < out.length; i++) {
            Feed.Leg l = legs.get(i);
            out[i] = new Leg(ShadowBasicViewModuleProtocolService.newHandle(), l.route() == null ? null : route(l), null);
            transit |= l.route() != null;
        }
        Feed.Leg first = legs.get(0), last = legs.get(legs.size() - 1);
        return new TripPlan(ref, out, new Placemark(first.fromName(), first.fromLat(), first.fromLon()),
                new Placemark(last.toName(), last.toLat(), last.toLon()), transit ? 0 : 1);
    }

    public static Feed.Plan planOf(TripPlan tripPlan) {
        return tripPlan == null ? null : plans.get(tripPlan._ref);
    }

    static Feed.Plan planOf(long tripPlanRef) {
        return plans.get(tripPlanRef);
    }

    static Ride ride(long ref) {
        return rides.get(ref);
    }

    @Resetter
    public static void reset() {
        plans.clear();
        rides.clear();
        synchronized (ShadowTransitLib.goRideStarts) {
            ShadowTransitLib.goRideStarts.clear();
        }
        crowding.clear();
        routeRefs.clear();
        ShadowTransitLib.lastAlarmOffset = 0;
        ShadowTransitLib.speechMuted[0] = ShadowTransitLib.speechMuted[1] = false;
    }

    @Implementation
    protected long init(long tripPlanRef, int context, long destinationRef, boolean isMissionScreen, long masterAlternativeRef,
                        TransitRide.Observer observer, int walkDuration, int alarmOffset) {
        Feed.Plan plan = plans.get(tripPlanRef);
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        if (plan == null) return ShadowTripPlanBusinessService.startRide(ref, tripPlanRef, observer) ? ref : 0; // a rideshare plan's ride
        // The plan the similar trips are measured against: the first plan of a ride that changed plans.
        Feed.Plan masterPlan = plans.get(masterAlternativeRef);
        TripPlan master = tripPlan(masterPlan != null ? masterPlan : plan);
        rides.put(ref, new Ride(ref, plan, observer, master));
        return ref;
    }

    @Implementation
    protected void startRidingMode(long rideRef) {
        Ride r = rides.get(rideRef);
        if (r == null && ShadowTripPlanBusinessService.update(rideRef)) return;
        if (r == null || r.started) return;
        r.started = true;
        synchronized (ShadowTransitLib.goRideStarts) {
            ShadowTransitLib.goRideStarts.add(System.currentTimeMillis());
        }
        push(r);
    }

    @Implementation
    protected void stopRidingMode(long rideRef) {
        Ride r = rides.get(rideRef);
        if (r != null) r.started = false;
    }

    @Implementation
    protected void forceUpdate(long rideRef) {
        Ride r = rides.get(rideRef);
        if (r != null) push(r);
        else ShadowTripPlanBusinessService.update(rideRef);
    }

    @Implementation
    protected void cleanup(long rideRef) {
        rides.remove(rideRef);
        ShadowTripPlanBusinessService.end(rideRef);
    }

    /** The rider picked another product for a rideshare ride. */
    @Implementation
    protected void setRideshareTrip(long rideRef, long productRef, String startName, double startLat, double startLng, String endName, double endLat, double endLng) {
        ShadowTripPlanBusinessService.choose(rideRef, productRef);
    }

    @Implementation
    protected boolean shouldRequestRideshareTripNow(long rideRef, long productRef, String startName, double startLat, double startLng, String endName, double endLat, double endLng) {
        return ShadowTripPlanBusinessService.isNow(startLat, startLng);
    }

    @Implementation
    protected void setAlarmOffset(long rideRef, int minutes) {
        Ride r = rides.get(rideRef);
        if (r == null) return;
        r.alarmOffset = minutes;
        r.reminded = false;
        ShadowTransitLib.lastAlarmOffset = minutes;
        push(r);
    }

    @Implementation
    protected int getAlarmOffset(long rideRef) {
        Ride r = rides.get(rideRef);
        return r == null ? 0 : r.alarmOffset;
    }

    @Implementation
    protected void setInitialWalkDuration(long rideRef, int walkDuration) {
        Ride r = rides.get(rideRef);
        if (r == null) return;
        r.walkSeconds = walkDuration;
        push(r);
    }

    /** Seconds of walking before the first ride leg: the user's own duration when set, else the plan's. */
    @Implementation
    protected int getEstimatedWalkDuration(long rideRef) {
        Ride r = rides.get(rideRef);
        return r == null ? 0 : walkSeconds(r);
    }

    @Implementation
    protected String getFirstStopName(long rideRef) {
        Ride r = rides.get(rideRef);
        Feed.Leg ride = r == null ? null : firstRide(r.plan);
        return ride == null ? null : ride.fromName();
    }

    /** The sample feed has timetables only: no stop time is a prediction. */
    @Implementation
    protected boolean isStopPredicted(long mRef) {
        return false;
    }

    @Implementation
    protected boolean isArrivingOrArrivedAtFinalStop(long mRef) {
        Ride r = rides.get(mRef);
        return r != null && arrived(r.plan, System.currentTimeMillis());
    }

    /** One line for the notification: the minibar's title, and its subtitle when asked for the long form. */
    @Implementation
    protected String getState(long mRef, boolean useRuban) {
        Ride r = rides.get(mRef);
        if (r == null) return null;
        String[] m = minibarTexts(r, System.currentTimeMillis());
        return useRuban && m[1] != null ? m[0] + " · " + m[1] : m[0];
    }

    @Implementation
    protected TripPlan getMasterAlternativeTripPlan(long rideRef) {
        Ride r = rides.get(rideRef);
        return r == null ? null : r.master;
    }

    @Implementation
    protected void setMapRegionUpdateAutomatic(long rideRef, boolean pref) {
        Ride r = rides.get(rideRef);
        if (r != null) r.automaticRegion = pref;
    }

    /** Opens the similar trips: a context for the alternative plans screen. */
    @Implementation
    protected void tapAlternativeTripPlan(long rideRef) {
        Ride r = rides.get(rideRef);
        if (r == null) return;
        long context = ShadowAlternativeTripPlansBusinessService.open(r);
        post(() -> r.observer.onPresentAlternativeTripPlan(context));
    }

    /** Records the rider's answer for the route on board and answers with the route's crowding stats. */
    @Implementation
    protected void sendCrowdingSurveyAnswer(long rideRef, int occupancyStatusOrdinal, CppValueCallback<CrowdsourceLiveStats> callback) {
        Ride r = rides.get(rideRef);
        Feed.Leg leg = r == null ? null : currentRide(r.plan, System.currentTimeMillis());
        if (leg == null || occupancyStatusOrdinal < 0) {
            post(() -> callback.onError(new IllegalStateException("No vehicle to rate")));
            return;
        }
        int[] counts = crowding.computeIfAbsent(leg.route().id(), k -> new int[3]);
        counts[occupancyStatusOrdinal]++;
        r.answered = occupancyStatusOrdinal;
        withRiders(riders -> {
            callback.onResponse(liveStats(r, riders));
            push(r);
        });
    }

    /** A new destination: the plan is worked out again from its start to there, leaving now. */
    @Implementation
    protected void setDestination(long rideRef, double latitude, double longitude, String name, CppEmptyCallback callback) {
        Ride r = rides.get(rideRef);
        if (r == null && ShadowTripPlanBusinessService.setDestination(rideRef, latitude, longitude, name, callback)) return; // a rideshare ride's drop-off
        Feed.Leg first = r == null ? null : r.plan.legs().get(0);
        List<Feed.Plan> found = first == null ? List.of()
                : Feed.get().plan(first.fromLat(), first.fromLon(), latitude, longitude, System.currentTimeMillis());
        if (found.isEmpty()) {
            post(() -> callback.onError(new IllegalArgumentException("No trip to " + name)));
            return;
        }
        TripPlan next = tripPlan(found.get(0));
        r.plan = found.get(0);
        r.done = 0;
        r.gettingOff = false;
        post(() -> {
            callback.onResponse();
            r.observer.onUseAlternativeTripPlan(next);
        });
    }

    /** Rides another plan (a similar trip chosen on the alternative plans screen) and shows it. */
    static void useAlternative(Ride r, Feed.Plan plan) {
        TripPlan next = tripPlan(plan);
        r.plan = plan;
        r.done = 0;
        r.gettingOff = false;
        post(() -> r.observer.onUseAlternativeTripPlan(next));
        push(r);
    }

    /** A new fix: every started ride shows where the rider is now. */
    static void locationChanged() {
        for (Ride r : rides.values()) if (r.started) push(r);
    }

    // What the ride shows

    private static void push(Ride r) {
        long now = System.currentTimeMillis();
        follow(r);
        remindIfDue(r, now);
        MinibarViewModel minibar = minibar(r, now);
        ListViewModel list = new ListViewModel(false, legs(r, now));
        double[] box = box(r.plan);
        boolean arrived = r.started && !r.completed && arrived(r.plan, now);
        if (arrived) r.completed = true;
        post(() -> {
            r.observer.onMinibarViewModelChanged(minibar);
            r.observer.onListViewModelChanged(list);
            if (r.automaticRegion) r.observer.onMapRegionViewModelChanged(box[0], box[1], box[2], box[3]);
        });
        if (arrived) withRiders(riders -> r.observer.onRideCompleted(0, 0, liveStats(r, riders)));
    }

    /** Raises the user's reminder once, when a started ride not yet on board reaches the set offset. */
    private static void remindIfDue(Ride r, long now) {
        Feed.Leg board = firstRide(r.plan);
        if (!r.started || r.reminded || r.alarmOffset <= 0 || board == null || currentRide(r.plan, now) != null) return;
        boolean walkFirst = r.plan.legs().get(0).route() == null && r.plan.legs().get(0).meters() > 0;
        long at = board.startMs() - (walkFirst ? walkSeconds(r) * 1000L : 0);
        if (now < at - r.alarmOffset * 1000L) return;
        r.reminded = true;
        long minutes = Math.max(0, (at - now + 59_999) / 60_000);
        String what = board.route().shortName() + " at " + board.fromName() + ", " + clock(board.startMs());
        String title = (walkFirst ? "Leave " : "Your bus leaves ") + (minutes == 0 ? "now" : "in " + minutes + " min");
        TransitLib.sendNotification(new LocalNotification("default_notification", title, what, "alarm.caf", "",
                "Stop GO|stop_go", "go_mode", title + ". " + what, true, false, null));
    }

    /** Centre and span of the plan's ends and stops. */
    private static double[] box(Feed.Plan p) {
        double n = -90, s = 90, e = -180, w = 180;
        for (Feed.Leg l : p.legs()) {
            for (double[] pt : new double[][]{{l.fromLat(), l.fromLon()}, {l.toLat(), l.toLon()}}) {
                n = Math.max(n, pt[0]); s = Math.min(s, pt[0]); e = Math.max(e, pt[1]); w = Math.min(w, pt[1]);
            }
        }
        return new double[]{(n + s) / 2, (e + w) / 2, n - s, e - w};
    }

    /** title, subtitle, detail, notification subtitle */
    private static String[] minibarTexts(Ride r, long now) {
        Feed.Leg board = nextRide(r);
        Feed.Leg onBoard = currentRide(r.plan, now);
        Feed.Leg last = r.plan.legs().get(r.plan.legs().size() - 1);
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        if (arrived(r.plan, now)) {
            return new String[]{"You have arrived", last.toName(), null, "Arrived at " + clock(r.plan.endMs())};
        }
        if (r.gettingOff) {
            return new String[]{"Get off now", board.toName(), "Arrive at " + clock(r.plan.endMs()),
                    board.route().shortName() + " to " + Feed.get().headsign(board.direction())};
        }
        if (onBoard != null) {
            int left = onBoard.stops().size() - 1 - Math.max(0, stopIndex(onBoard, now));
            return new String[]{"Get off at " + onBoard.toName(), left + (left == 1 ? " stop left" : " stops left"),
                    "Arrive at " + clock(onBoard.endMs()), onBoard.route().shortName() + " to " + Feed.get().headsign(onBoard.direction())};
        }
        if (board == null) {
            long minutes = Math.max(0, (r.plan.endMs() - now) / 60_000);
            return new String[]{"Walk to " + last.toName(), minutes + " min", "Arrive at " + clock(r.plan.endMs()), last.toName()};
        }
        if (r.done > 0 || fix != null && at(fix, board.stops().get(0))) {
            return new String[]{"Board at " + board.fromName(), board.route().shortName() + " to " + Feed.get().headsign(board.direction())
                    + ", " + clock(board.startMs()), "Arrive at " + clock(r.plan.endMs()), board.route().shortName() + " at " + board.fromName()};
        }
        long leave = board.startMs() - walkSeconds(r) * 1000L;
        long minutes = Math.max(0, (leave - now + 59_999) / 60_000);
        String title = minutes == 0 ? "Leave now" : "Leave in " + minutes + " min";
        return new String[]{title, board.route().shortName() + " at " + board.fromName() + ", " + clock(board.startMs()),
                "Arrive at " + clock(r.plan.endMs()), board.route().shortName() + " " + Feed.get().headsign(board.direction())};
    }

    private static MinibarViewModel minibar(Ride r, long now) {
        String[] t = minibarTexts(r, now);
        Feed.Leg board = firstRide(r.plan);
        Feed.Leg onBoard = currentRide(r.plan, now);
        boolean walkFirst = "walk".equals(r.plan.legs().get(0).kind()) && r.plan.legs().get(0).meters() > 0;
        Colors accent = new Colors(board == null ? GREY : board.route().color());
        List<ActionViewModel> actions = new ArrayList<>();
        if (!r.started) actions.add(new ActionViewModel(START_GO, "", "GO", "", accent, new Colors(WHITE),
                "Start GO", "", new String[0]));
        boolean setOff = onBoard != null || r.done > 0 || r.gettingOff;
        if (board != null && !setOff) actions.add(new ActionViewModel(ALARM, "",
                r.alarmOffset == 0 ? "Remind me" : r.alarmOffset / 60 + " min before", "", new Colors(WHITE), new Colors(TEXT),
                "Set a reminder", "", new String[0]));
        int similar = similarTrips(r, now).size();
        String notification = !setOff && similar > 0 ? similar + (similar == 1 ? " similar trip" : " similar trips") : null;
        CrowdingSurveyViewModel survey = onBoard != null && r.answered == null ? survey() : null;
        return new MinibarViewModel(t[0], null, t[1], t[2], walkFirst || board == null ? 0 : 1, actions.toArray(new ActionViewModel[0]), null, t[3],
                null, notification, accent, survey);
    }

    private static CrowdingSurveyViewModel survey() {
        String[] titles = {"Not crowded", "Some crowding", "Crowded"};
        AnswerViewModel[] answers = new AnswerViewModel[titles.length];
        for (int i = 0; i < titles.length; i++) {
            answers[i] = new AnswerViewModel(i, new Colors(TEXT), titles[i], new Colors(TEXT), new Colors(WHITE));
        }
        return new CrowdingSurveyViewModel("How crowded is your vehicle?", new Colors(TEXT), "How crowded is your vehicle?",
                answers, "Dismiss", new Colors(GREY), "Thanks for helping other riders", new Colors(TEXT),
                "Answer sent", "Undo", new Colors(GREY));
    }

    private static BasicLegViewModel[] legs(Ride r, long now) {
        List<BasicLegViewModel> out = new ArrayList<>();
        List<Feed.Leg> legs = r.plan.legs();
        Feed.Leg riding = currentRide(r.plan, now);
        int onBoard = riding != null ? legs.indexOf(riding) : r.gettingOff ? legs.indexOf(nextRide(r))
                : r.done > 0 ? legs.indexOf(rideLeg(r.plan, r.done - 1)) + 1 : -1;
        for (int i = 0; i < legs.size(); i++) {
            Feed.Leg l = legs.get(i);
            boolean enabled = onBoard >= 0 ? i >= onBoard : l.endMs() > now;
            if (l.route() == null) {
                if (l.meters() <= 0) continue;
                long minutes = Math.max(1, Math.round((l.endMs() - l.startMs()) / 60_000.0));
                String title = "Walk " + minutes + " min to " + l.toName();
                WalkStepViewModel step = new WalkStepViewModel("Walk to " + l.toName(),
                        ShadowTransitLib.distance(l.meters()), new Colors(GREY));
                out.add(new WalkLegViewModel(l.startMs() / 1000, true, enabled, WALK_LEG, title, 16, null, new Colors(GREY),
                        1, 0, null, title, new WalkStepViewModel[]{step}));
            } else {
                out.add(transitLeg(r, i, l, now, enabled));
            }
        }
        return out.toArray(new BasicLegViewModel[0]);
    }

    private static TransitLegViewModel transitLeg(Ride r, int index, Feed.Leg l, long now, boolean enabled) {
        Feed.Route route = l.route();
        Colors color = new Colors(route.color());
        String headsign = Feed.get().headsign(l.direction());
        LegInfoViewModel start = new LegInfoViewModel("Board", null, l.fromName(), route.shortName() + " to " + headsign,
                clock(l.startMs()), "", true, -1, false, new Colors(TEXT), l.startMs() < now, false);
        LegInfoViewModel end = new LegInfoViewModel("Get off", null, l.toName(), "", clock(l.endMs()), "", true, -1, false,
                new Colors(TEXT), false, false);
        long[] off = Feed.get().offsets(route.id(), l.direction().index());
        int from = indexIn(l.direction(), l.stops().get(0).id());
        int at = stopIndex(l, now);
        List<ItineraryItem> items = new ArrayList<>();
        for (int k = 1; k < l.stops().size() - 1; k++) {
            Feed.Stop s = l.stops().get(k);
            long time = l.startMs() + (off[from + k] - off[from]) * 1000;
            items.add(new StopItem(s.name(), null, null, clock(time), k == at, time > now, false, true, -1, s.id(), null,
                    new StopPath(null, null, null, null), s.name() + ", " + clock(time), -1, new Colors(TEXT), 0));
        }
        int passing = items.size();
        CollapsibleListItineraryItems stops = new CollapsibleListItineraryItems(passing + (passing == 1 ? " stop" : " stops"),
                items.toArray(new ItineraryItem[0]), null);
        ImageViewModel vehicle = new ImageViewModel(1, route.mode(), color, null, false, 24, 1, 1.0);
        String label = route.shortName() + " " + headsign + " from " + l.fromName() + " at " + clock(l.startMs()) + " to "
                + l.toName() + " at " + clock(l.endMs());
        NearbyRoute service = route(l);
        return new TransitLegViewModel("leg" + index, start, end, clock(l.startMs()) + " – " + clock(l.endMs()), label,
                new LegPathViewModel(null, null), vehicle, Trips.serviceName(route), service, stops, null, color,
                enabled, TRANSIT_LEG);
    }

    /** The crowding stats of the ride's lines: the user's answers on each, and where they stand among its riders. */
    private static CrowdsourceLiveStats liveStats(Ride r, List<Map<String, Object>> riders) {
        SparseArray<CrowdsourceRouteStats> byRoute = new SparseArray<>();
        int helped = 0;
        for (Feed.Leg l : r.plan.legs()) {
            if (l.route() == null) continue;
            int answers = answersOn(l.route().id());
            helped += answers;
            byRoute.put(l.route().id(), new CrowdsourceRouteStats(false, answers, standing(l.route(), answers, riders, "week_points"),
                    standing(l.route(), answers, riders, "points"), answers, true));
        }
        return new CrowdsourceLiveStats(byRoute, helped, r.answered == null ? 0 : 1, null);
    }

    /**
     * Where the user, whose points on a line are their crowding answers there, stands among the line's other riders
     * with points in that field (this period's "week_points" or all time's "points"), most points first, a tie behind
     * the others (as the leaderboard ranks them): the percentage of the line's riders ahead (at least 1, the top),
     * the rank, the answers and the riders ranked. No answer: not ranked.
     */
    static CrowdsourcePeriodStats standing(Feed.Route route, int answers, List<Map<String, Object>> riders, String field) {
        if (answers == 0) return new CrowdsourcePeriodStats(0, 0, 0, 0);
        int ahead = 0, ranked = 1;
        for (Map<String, Object> rider : riders) {
            if (!route.shortName().equals(String.valueOf(rider.get("route")))
                    || !(rider.get(field) instanceof Number n) || n.intValue() <= 0) continue;
            ranked++;
            if (n.intValue() >= answers) ahead++;
        }
        return new CrowdsourcePeriodStats(Math.max(1, 100 * ahead / ranked), ahead + 1, answers, ranked);
    }

    /** The other riders and their points (the Firestore collection "leaderboard", as ShadowLeaderboardBusinessService reads it), handed on on the main looper. */
    @SuppressWarnings("unchecked")
    static void withRiders(java.util.function.Consumer<List<Map<String, Object>>> then) {
        post(() -> TransitLib.getFirestoreDocuments(2, "leaderboard", ShadowTransitLib.expectReply(json ->
                then.accept(json.isEmpty() ? List.of() : new com.google.gson.Gson().fromJson(json, List.class)))));
    }

    // Where the ride is

    static List<Feed.Plan> similarTrips(Ride r, long now) {
        Feed.Leg first = r.plan.legs().get(0), last = r.plan.legs().get(r.plan.legs().size() - 1);
        String own = routesOf(r.plan);
        List<Feed.Plan> out = new ArrayList<>();
        for (Feed.Plan p : Feed.get().plan(first.fromLat(), first.fromLon(), last.toLat(), last.toLon(), now)) {
            if (!routesOf(p).equals(own)) out.add(p);
        }
        return out;
    }

    private static String routesOf(Feed.Plan p) {
        StringBuilder b = new StringBuilder();
        for (Feed.Leg l : p.legs()) if (l.route() != null) b.append(l.route().id()).append('>');
        return b.toString();
    }

    private static Feed.Leg firstRide(Feed.Plan p) {
        for (Feed.Leg l : p.legs()) if (l.route() != null) return l;
        return null;
    }

    /** The first ride leg not behind the rider, null past the last. */
    private static Feed.Leg nextRide(Ride r) {
        return rideLeg(r.plan, r.done);
    }

    private static Feed.Leg rideLeg(Feed.Plan p, int k) {
        for (Feed.Leg l : p.legs()) if (l.route() != null && k-- == 0) return l;
        return null;
    }

    /** The ride follows the device's fix: at the last stop of the next ride leg the rider gets off; once the fix leaves it, the leg is behind. */
    private static void follow(Ride r) {
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        Feed.Leg next = nextRide(r);
        if (fix == null || next == null) return;
        boolean atLast = at(fix, next.stops().get(next.stops().size() - 1));
        if (!atLast && r.gettingOff) r.done++;
        r.gettingOff = atLast;
    }

    private static boolean at(ShadowTransitLib.Fix fix, Feed.Stop s) {
        return Feed.distance(fix.lat(), fix.lon(), s.lat(), s.lon()) <= ARRIVED_METERS;
    }

    /** The ride leg on board now: by the user's fix at one of its stops past the first (at the first once it leaves), else by the timetable. */
    private static Feed.Leg currentRide(Feed.Plan p, long now) {
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        for (Feed.Leg l : p.legs()) {
            if (l.route() == null) continue;
            if (fix != null) {
                int i = Feed.closestStopIndex(l.stops(), fix.lat(), fix.lon());
                Feed.Stop s = l.stops().get(i);
                if (i < l.stops().size() - 1 && Feed.distance(fix.lat(), fix.lon(), s.lat(), s.lon()) <= ARRIVED_METERS
                        && (i > 0 || now >= l.startMs() - 60_000)) return l;
            } else if (l.startMs() <= now && now < l.endMs()) {
                return l;
            }
        }
        return null;
    }

    private static int stopIndex(Feed.Leg l, long now) {
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        if (fix != null) return Feed.closestStopIndex(l.stops(), fix.lat(), fix.lon());
        long[] off = Feed.get().offsets(l.route().id(), l.direction().index());
        int from = indexIn(l.direction(), l.stops().get(0).id());
        int at = -1;
        for (int k = 0; k < l.stops().size(); k++) if (l.startMs() + (off[from + k] - off[from]) * 1000 <= now) at = k;
        return at;
    }

    private static boolean arrived(Feed.Plan p, long now) {
        Feed.Leg last = p.legs().get(p.legs().size() - 1);
        ShadowTransitLib.Fix fix = ShadowTransitLib.deviceFix();
        if (fix != null && Feed.distance(fix.lat(), fix.lon(), last.toLat(), last.toLon()) <= ARRIVED_METERS) return true;
        return now >= p.endMs();
    }

    private static int walkSeconds(Ride r) {
        if (r.walkSeconds >= 0) return r.walkSeconds;
        Feed.Leg first = r.plan.legs().get(0);
        return first.route() == null ? (int) ((first.endMs() - first.startMs()) / 1000) : 0;
    }

    private static int indexIn(Feed.Direction d, int stopId) {
        for (int i = 0; i < d.stopIds().length; i++) if (d.stopIds()[i] == stopId) return i;
        return 0;
    }

    /** The route of a ride leg as a NearbyRoute, with the leg's direction and its next departures at the boarding stop. */
    static NearbyRoute route(Feed.Leg l) {
        Feed feed = Feed.get();
        Feed.Route r = l.route();
        Feed.Stop s = l.stops().get(0);
        long[] next = feed.nextDepartures(r.id(), l.direction().index(), s.id(), l.startMs(), 3);
        RouteDirection direction = Trips.direction(feed, r, l.direction(), s, next, l.startMs());
        direction.setMinutes(""); // the ride shows its leg's departure time, no countdown
        long ref = ShadowBasicViewModuleProtocolService.newHandle();
        routeRefs.put(ref, r.id());
        return Trips.nearbyRoute(ref, r, new RouteDirection[]{direction}, 0);
    }

    static Integer routeIdOf(long nearbyRouteRef) {
        return routeRefs.get(nearbyRouteRef);
    }

    /** How many crowding answers this device gave on a route. */
    static int answersOn(int routeId) {
        int[] c = crowding.get(routeId);
        return c == null ? 0 : c[0] + c[1] + c[2];
    }

    /** The crowding answers given on a route, counted per OccupancyStatus ordinal. */
    static int[] crowdingOn(int routeId) {
        int[] c = crowding.get(routeId);
        return c == null ? new int[3] : c.clone();
    }

    static String clock(long ms) {
        return DateTimeFormatter.ofPattern("HH:mm").withZone(Feed.get().zone).format(Instant.ofEpochMilli(ms));
    }
}
