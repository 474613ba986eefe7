package stubs;

import android.util.SparseArray;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ConnectingLines;
import com.calvalio.droid.shared.model.cpp.CrowdsourceIndicatorButton;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.ItineraryItem;
import com.calvalio.droid.shared.model.cpp.MapRegionViewModel;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RouteDetails;
import com.calvalio.droid.shared.model.cpp.RouteDetailsPage;
import com.calvalio.droid.shared.model.cpp.ServiceErrorBannerViewModel;
import com.calvalio.droid.shared.model.cpp.StopPath;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleItemSection;
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem;
import com.calvalio.droid.shared.model.cpp.schedule.StopItem;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.routedetails.service.RouteDetailsBusinessService's
 * natives (route details): a protocol shows the route a handle names (Trips: a nearby row's ref,
 * a route-details context or a route id near a place), one page per direction with its stops, the
 * next departures at the trip's stop and a banner when the route has active alerts. The user's
 * actions answer as the core does: the banner presents the alerts, a stop its connecting
 * lines, the schedule row the full schedule, the favourite button the alert
 * subscription sheet. Where rewards are offered the crowdsource button carries the user's avatar, and
 * tapping it presents the line's leaderboard. The map shows the direction's vehicles where the
 * timetable puts them now (ShadowVehicleSheetBusinessService opens their sheets). How crowded the line
 * is comes from the riders' answers to GO's survey (ShadowTransitRide), the most given one; none where
 * nobody answered: the vehicles and departures carry it, and where rewards are not offered the crowd
 * button counts the answers and presents the line's crowdsourcing stats. Answers come on the main looper.
 */
@Implements(className = "com.calvalio.droid.routedetails.service.RouteDetailsBusinessService", isInAndroidSdk = false)
public class ShadowRouteDetailsBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Protocols<Protocol> PROTOCOLS = new Protocols<>();

    private static final class Protocol extends Actions {
        final Trips.Trip trip;
        int page;
        volatile CppValueCallback<RouteDetails> viewModel;
        volatile CppValueCallback<Long> schedule, alerts;
        volatile CppValueCallback<ConnectingLines> lines;
        volatile CppValueCallback<NearbyRoute> subscriptions, leaderboard;
        volatile CppTwoValueCallback<NearbyRoute, CrowdsourceLiveStats> crowd;

        Protocol(Trips.Trip trip) {
            this.trip = trip;
            this.page = trip.dir();
        }

        @Override
        public void prepareView() {
            send();
        }

        void send() {
            CppValueCallback<RouteDetails> cb = viewModel;
            if (cb == null) return;
            RouteDetails details = details(this);
            post(() -> cb.onResponse(details));
        }
    }

    private static long open(Trips.Trip trip) {
        return trip == null ? 0 : PROTOCOLS.open(new Protocol(trip));
    }

    @Implementation
    protected long createRouteDetailsProtocol(long routeRef, long routeRecipeRef, double latitude, double longitude,
                                              int originIndex, boolean isDeeplink) {
        return open(Trips.get(routeRef));
    }

    @Implementation
    protected long createRouteDetailsProtocolForAlert(long routeRef, long routeRecipeRef, double latitude, double longitude,
                                                      int originIndex, boolean isDeeplink, int[] alertRefArray) {
        return open(Trips.get(routeRef));
    }

    @Implementation
    protected long createRouteDetailsProtocolFromContext(long contextRef) {
        return open(Trips.get(contextRef));
    }

    /** A context for the route near the location; -1 (no context) for a route the feed lacks. */
    @Implementation
    protected long createRouteDetailsContextFromRouteId(int routeRef, int selectedDirectionRef, double latitude, double longitude) {
        Trips.Trip trip = Trips.near(routeRef, selectedDirectionRef, latitude, longitude);
        return trip == null ? -1 : Trips.handle(trip);
    }

    @Implementation
    protected NearbyRoute getService(long protocolRef) {
        Trips.Trip trip = Trips.get(protocolRef);
        return trip == null ? null : Trips.nearbyRoute(trip);
    }

    @Implementation
    protected void cleanUp(long protocolRef) {
        PROTOCOLS.remove(protocolRef);
    }

    @Implementation
    protected void fetchViewModel(long protocolRef, CppValueCallback<RouteDetails> viewModelObserver, int numChars) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p == null) return;
        p.viewModel = viewModelObserver;
        p.send();
    }

    @Implementation
    protected void fetchPresentScheduleObservable(long protocolRef, CppValueCallback<Long> callback) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p != null) p.schedule = callback;
    }

    @Implementation
    protected void fetchPresentServiceAlertsObservable(long protocolRef, CppValueCallback<Long> callback) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p != null) p.alerts = callback;
    }

    @Implementation
    protected void fetchPresentConnectingLinesObservable(long protocolRef, CppValueCallback<ConnectingLines> callback) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p != null) p.lines = callback;
    }

    @Implementation
    protected void fetchPresentServiceAlertsSubscription(long protocolRef, CppValueCallback<NearbyRoute> callback) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p != null) p.subscriptions = callback;
    }

    @Implementation
    protected void fetchPresentLeaderboardObservable(long protocolRef, CppValueCallback<NearbyRoute> callback) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p != null) p.leaderboard = callback;
    }

    @Implementation
    protected void fetchPresentCrowdsourceInfoObservable(long protocolRef, CppTwoValueCallback<NearbyRoute, CrowdsourceLiveStats> callback) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p != null) p.crowd = callback;
    }

    /** The OccupancyStatus ordinal riders gave the route most (the more crowded of a tie); -1 where nobody answered. */
    static int crowdLevel(int routeId) {
        int[] counts = ShadowTransitRide.crowdingOn(routeId);
        int level = -1;
        for (int i = 0; i < counts.length; i++) if (counts[i] > 0 && (level < 0 || counts[i] >= counts[level])) level = i;
        return level;
    }

    /** The route's crowdsourcing stats from the riders' answers; null where nobody answered. */
    private static CrowdsourceLiveStats liveStats(int routeId) {
        int answers = ShadowTransitRide.answersOn(routeId);
        if (answers == 0) return null;
        SparseArray<CrowdsourceRouteStats> byRoute = new SparseArray<>();
        CrowdsourcePeriodStats period = new CrowdsourcePeriodStats(100, 1, answers, answers);
        byRoute.put(routeId, new CrowdsourceRouteStats(false, answers, period, period, answers, true));
        return new CrowdsourceLiveStats(byRoute, answers, 0, null);
    }

    @Implementation
    protected void selectPage(long protocolRef, int pageIndex) {
        Protocol p = PROTOCOLS.get(protocolRef);
        if (p == null || pageIndex < 0 || pageIndex >= Feed.get().route(p.trip.routeId()).directions().length) return;
        p.page = pageIndex;
        p.send();
    }

    /** The full schedule of the direction shown, at the trip's stop. */
    @Implementation
    protected void tapSeeFullSchedule(long routeDetailsProtocolRef) {
        Protocol p = PROTOCOLS.get(routeDetailsProtocolRef);
        if (p == null || p.schedule == null) return;
        long context = Trips.handle(new Trips.Trip(p.trip.routeId(), p.page, p.trip.stopId()));
        CppValueCallback<Long> cb = p.schedule;
        post(() -> cb.onResponse(context));
    }

    @Implementation
    protected void tapFavorite(long routeDetailsProtocolRef) {
        Protocol p = PROTOCOLS.get(routeDetailsProtocolRef);
        if (p == null || p.subscriptions == null) return;
        NearbyRoute route = Trips.nearbyRoute(new Trips.Trip(p.trip.routeId(), p.page, p.trip.stopId()));
        CppValueCallback<NearbyRoute> cb = p.subscriptions;
        post(() -> cb.onResponse(route));
    }

    private static RouteDetails details(Protocol p) {
        Feed feed = Feed.get();
        Feed.Route r = feed.route(p.trip.routeId());
        long now = System.currentTimeMillis();
        Colors color = new Colors(r.color()), text = new Colors(r.textColor());
        List<Feed.Alert> alerts = feed.alerts(r.id(), now);
        RouteDetailsPage[] pages = new RouteDetailsPage[r.directions().length];
        for (int d = 0; d < pages.length; d++) {
            Feed.Direction dir = r.directions()[d];
            Feed.Stop at = feed.stop(p.trip.stopId());
            ServiceErrorBannerViewModel banner = null;
            if (!alerts.isEmpty()) {
                long context = Trips.handle(new Trips.Trip(r.id(), d, at.id()));
                long action = p.action(() -> {
                    CppValueCallback<Long> cb = p.alerts;
                    if (cb != null) post(() -> cb.onResponse(context));
                });
                banner = new ServiceErrorBannerViewModel(new ImageViewModel(0, "alert", null, null, false, 0, 0, 1.0),
                        alerts.get(0).title(), alerts.size() > 1 ? alerts.size() + " alerts" : alerts.get(0).body(),
                        new Colors(0xFF1B1B1B), new Colors(0xFFFFE08A), action);
            }
            pages[d] = new RouteDetailsPage(0, feed.headsign(dir), at.name(), r.shortName() + " " + feed.headsign(dir),
                    -1, banner, new ScheduleItemSection[]{new ScheduleItemSection("", departures(feed, r, d, at, now), null)},
                    stops(p, feed, r, d), 0);
        }
        List<Feed.Stop> stops = feed.stopsOf(r.id(), p.page);
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Feed.Stop s : stops) {
            minLat = Math.min(minLat, s.lat()); maxLat = Math.max(maxLat, s.lat());
            minLon = Math.min(minLon, s.lon()); maxLon = Math.max(maxLon, s.lon());
        }
        long board = p.action(() -> {
            CppValueCallback<NearbyRoute> cb = p.leaderboard;
            NearbyRoute route = Trips.nearbyRoute(new Trips.Trip(r.id(), p.page, p.trip.stopId()));
            if (cb != null) post(() -> cb.onResponse(route));
        });
        CrowdsourceIndicatorButton crowd = ShadowTransitLib.areRewardsAvailable() ? new CrowdsourceIndicatorButton((int) board, false, color, text,
                -1, "Leaderboard of the " + r.shortName(), ShadowRoyaleUtils.user()) : null;
        int answers = ShadowTransitRide.answersOn(r.id());
        if (crowd == null && answers > 0) {
            // The button shows the count and hands it back as its action.
            p.actions.put((long) answers, () -> {
                CppTwoValueCallback<NearbyRoute, CrowdsourceLiveStats> cb = p.crowd;
                NearbyRoute route = Trips.nearbyRoute(new Trips.Trip(r.id(), p.page, p.trip.stopId()));
                CrowdsourceLiveStats stats = liveStats(r.id());
                if (cb != null) post(() -> cb.onResponse(route, stats));
            });
            crowd = new CrowdsourceIndicatorButton(answers, false, color, text, -1, answers + " riders told how crowded the " + r.shortName() + " is", null);
        }
        List<PlacemarkViewModel> vehicles = new ArrayList<>();
        for (Feed.Vehicle v : feed.vehicles(r.id(), p.page, now)) vehicles.add(ShadowVehicleSheetBusinessService.vehicle(v));
        return new RouteDetails(0, r.shortName() + " " + r.longName(), Trips.serviceName(r), null, pages, p.page,
                new ActionViewModel[0], false, false, true, color, color, crowd, new MapViewModel(),
                new MapRegionViewModel((minLat + maxLat) / 2, (minLon + maxLon) / 2, maxLat - minLat, maxLon - minLon),
                vehicles.toArray(new PlacemarkViewModel[0]));
    }

    private static ScheduleViewItem[] departures(Feed feed, Feed.Route r, int dir, Feed.Stop at, long now) {
        long[] next = feed.nextDepartures(r.id(), dir, at.id(), now, 3);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm").withZone(feed.zone);
        Colors color = new Colors(r.color()), text = new Colors(r.textColor());
        ScheduleViewItem[] items = new ScheduleViewItem[next.length];
        for (int i = 0; i < next.length; i++) {
            String time = hhmm.format(Instant.ofEpochMilli(next[i]));
            int minutes = (int) ((next[i] - now) / 60_000);
            items[i] = new ScheduleViewItem(color, text, time, time, r.shortName(), r.shortName() + " " + time, "", "",
                    at.name(), false, false, false, false, -1, minutes, 0, i, crowdLevel(r.id()));
        }
        return items;
    }

    /** The direction's stops; each stop's action presents the lines connecting there. */
    private static ItineraryItem[] stops(Protocol p, Feed feed, Feed.Route r, int dir) {
        List<Feed.Stop> stops = feed.stopsOf(r.id(), dir);
        ItineraryItem[] items = new ItineraryItem[stops.size()];
        Colors text = new Colors(0xFF1B1B1B, 0xFFFFFFFF);
        for (int i = 0; i < items.length; i++) {
            Feed.Stop s = stops.get(i);
            List<String> others = new ArrayList<>();
            for (Feed.Route o : feed.routes()) {
                if (o.id() != r.id() && feed.stopsOf(o.id(), 0).contains(s)) others.add(o.shortName());
            }
            long action = p.action(() -> {
                CppValueCallback<ConnectingLines> cb = p.lines;
                if (cb == null) return;
                ConnectingLines lines = new ConnectingLines(new MapViewModel(),
                        Trips.nearbyRoute(new Trips.Trip(r.id(), dir, s.id())),
                        new Placemark(s.name(), s.lat(), s.lon(), 0, 0));
                post(() -> cb.onResponse(lines));
            });
            items[i] = new StopItem(s.name(), null, s.code(), null, s.id() == p.trip.stopId(), true, false, i < items.length - 1,
                    -1, s.id(), others.isEmpty() ? null : String.join(" ", others), new StopPath(null, null, null, null),
                    s.name(), action, text, ItineraryItem.ItineraryItemType.StopItemType.ordinal());
        }
        return items;
    }
}
