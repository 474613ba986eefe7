package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCell;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsCell;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection;
import com.calvalio.droid.shared.model.cpp.search.SearchTextField;
import com.calvalio.droid.shared.model.cpp.search.timebar.NoticeCell;
import com.calvalio.droid.shared.model.cpp.search.timebar.Timebar;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGrid;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarGridLine;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLeftMargin;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLeg;
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLegSection;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlanCell;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerCell;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.ShadowBasicViewModuleProtocolService.post;

/**
 * Plain stand-in for the native search session behind the search screens: the search bar's fields, the
 * result list, the trip planner's plans and its chosen time. One Session is made per search context;
 * the results, trip-planner, time-picker and choose-on-map contexts it hands out all lead back to it.
 * Results come from Feed.searchPlaces and the favourites ShadowTransitLib keeps, plans from Feed.plan
 * between the chosen origin and destination at the chosen time. Every answer is posted on the main looper.
 */
public final class Searches {
    static final int WHITE = 0xFFFFFFFF, TEXT = 0xFF1B1B1B, GREEN = 0xFF30B566, GREY = 0xFF9E9E9E;
    /** Width of one minute of a time bar, in dp. */
    static final double DP_PER_MINUTE = 4;
    static final int NOW = 0, LEAVE_AT = 1, ARRIVE_BY = 2;

    /** A chosen end of the trip. */
    public record Point(String name, double lat, double lon) {}

    private static final Map<Long, Session> byHandle = new HashMap<>();
    /** The plans tapped in a trip planner, by the context their ShowTripPlan carries. */
    private static final Map<Long, Feed.Plan> tripPlans = new HashMap<>();
    /** The places picked in a search for the location, by the context their ShowConnectingLines carries. */
    private static final Map<Long, Placemark> picked = new HashMap<>();

    /** One search session. */
    public static final class Session extends ShadowBasicViewModuleProtocolService.Actions {
        final long handle = ShadowBasicViewModuleProtocolService.newHandle();
        final long resultsContext = ShadowBasicViewModuleProtocolService.newHandle();
        final long tripContext = ShadowBasicViewModuleProtocolService.newHandle();
        final String[] texts = {"", ""};
        final Point[] ends = new Point[2];
        int active = 1;
        boolean tripMode;
        int favoriteType = -1;
        /** Opened to set the location (no known place to start from): a picked place becomes it. */
        boolean locating;
        boolean rideshare;
        int planning = NOW;
        long timeMs;
        CppValueCallback<com.calvalio.droid.shared.model.cpp.search.Search> searchCallback;
        CppTwoValueCallback<Long, Long> contextsCallback;
        CppTwoValueCallback<String, Long> mapNavigation;
        CppValueCallback<SearchResultsSection[]> results;
        CppValueCallback<Placemark> rideshareDestination;
        CppValueCallback<TripPlannerResults> plans;

        /** A screen of this search: prepareView shows it, a tap is one of the search's actions. */
        ShadowBasicViewModuleProtocolService.Protocol screen(Runnable show) {
            return new ShadowBasicViewModuleProtocolService.Protocol() {
                @Override
                public void prepareView() {
                    show.run();
                }

                @Override
                public void userPerformedAction(long action) {
                    Session.this.userPerformedAction(action);
                }
            };
        }

        String text(int i) {
            return ends[i] != null ? ends[i].name() : texts[i];
        }

        /** Sends the search bar's model: one field, or origin and destination in the trip planner. */
        void pushSearch() {
            if (searchCallback == null) return;
            int n = tripMode ? 2 : 1;
            SearchTextField[] fields = new SearchTextField[n];
            for (int i = 0; i < n; i++) {
                int index = tripMode ? i : 1;
                String hint = index == 0 ? "Choose a starting point" : favoriteType >= 0 ? "Search a place to save"
                        : "Search a place or an address";
                final int field = index;
                fields[i] = new SearchTextField(index, index == active, text(index), hint, new Colors(WHITE),
                        new Colors(GREEN), null, null, action(() -> focus(field)), -1);
            }
            com.calvalio.droid.shared.model.cpp.search.Search model = new com.calvalio.droid.shared.model.cpp.search.Search(
                    fields, new Colors(GREEN), null, null, 0, tripMode && ends[0] != null && ends[1] != null ? 1 : 0);
            CppValueCallback<com.calvalio.droid.shared.model.cpp.search.Search> cb = searchCallback;
            post(() -> cb.onResponse(model));
        }

        void pushContexts() {
            if (contextsCallback == null) return;
            CppTwoValueCallback<Long, Long> cb = contextsCallback;
            post(() -> cb.onResponse(resultsContext, tripContext));
        }

        void focus(int field) {
            active = field;
            pushSearch();
            pushResults();
        }

        /** The result list for the active field's text. */
        void pushResults() {
            if (results == null) return;
            String q = texts[active];
            List<SearchResultsSection> sections = new ArrayList<>();
            if (q.trim().isEmpty()) {
                List<SearchResultsCell> cells = new ArrayList<>();
                ShadowTransitLib.Fix here = ShadowTransitLib.location();
                if (active == 0 && here != null) {
                    cells.add(cell("Current location", "", "location", () -> choose(new Point("Current location", here.lat(), here.lon()))));
                }
                List<Placemark.FavoriteType> missing = new ArrayList<>(List.of(Placemark.FavoriteType.HOME, Placemark.FavoriteType.WORK));
                for (ShadowTransitLib.Favorite f : ShadowTransitLib.favorites()) {
                    missing.remove(Placemark.FavoriteType.values()[f.favoriteType()]);
                    // a long press or the swiped cell's action edits it (name, icon) in the favourite editor
                    Placemark place = new Placemark(f.name(), f.lat(), f.lon(), f.favoriteType(), 0);
                    long edit = action(() -> navigate("ShowAddToFavoriteDialog", FavoriteEditors.open(place, this::pushResults)));
                    cells.add(new SearchResultsActionableCell(null, action(() -> choose(new Point(f.name(), f.lat(), f.lon()))), edit,
                            image("favorite"), f.name(), favoriteLabel(f.favoriteType()), 3, -1, edit, "Edit " + f.name(), f.name()));
                }
                // a missing home or work opens a search for the place to save as it (closed once saved)
                for (Placemark.FavoriteType t : favoriteType < 0 ? missing : List.<Placemark.FavoriteType>of()) {
                    cells.add(cell("Add " + t.name().toLowerCase(java.util.Locale.ROOT), "", t.getIconName(), () -> {
                        Session f = create();
                        f.favoriteType = t.ordinal();
                        navigate("ShowSearch", f.handle);
                    }));
                }
                cells.add(cell("Choose on map", "", "map", () -> navigate("ShowChooseOnMap", ChooseOnMap.open(this))));
                sections.add(new SearchResultsSection("Favorites", cells.toArray(new SearchResultsCell[0])));
            } else {
                double lat = 0, lon = 0;
                ShadowTransitLib.Fix here = ShadowTransitLib.location();
                if (here != null) { lat = here.lat(); lon = here.lon(); }
                List<SearchResultsCell> cells = new ArrayList<>();
                for (Feed.Place p : Feed.get().searchPlaces(q, lat, lon)) {
                    cells.add(cell(p.name(), p.address(), p.type(), () -> choose(new Point(p.name(), p.lat(), p.lon()))));
                }
                if (cells.isEmpty()) {
                    cells.add(new SearchResultsCell(null, "No place matches \"" + q.trim() + "\"", null, 2, -1));
                }
                sections.add(new SearchResultsSection(null, cells.toArray(new SearchResultsCell[0])));
            }
            SearchResultsSection[] model = sections.toArray(new SearchResultsSection[0]);
            CppValueCallback<SearchResultsSection[]> cb = results;
            post(() -> cb.onResponse(model));
        }

        private SearchResultsActionableCell cell(String title, String subtitle, String icon, Runnable onTap) {
            return new SearchResultsActionableCell(null, action(onTap), -1, image(icon), title, subtitle, 3, -1, -1,
                    title, title);
        }

        private ImageViewModel image(String icon) {
            return new ImageViewModel(0, icon, new Colors(TEXT), null, false, 24, 0, 1.0);
        }

        /** A place was picked for the active field. */
        void choose(Point p) {
            if (rideshare) {
                CppValueCallback<Placemark> cb = rideshareDestination;
                if (cb != null) post(() -> cb.onResponse(new Placemark(p.name(), p.lat(), p.lon())));
                return;
            }
            if (favoriteType >= 0) {
                Placemark placemark = new Placemark(p.name(), p.lat(), p.lon(), favoriteType, 0);
                navigate("ShowAddToFavoriteDialog", FavoriteEditors.open(placemark, () -> navigate("Dismiss", 0L)));
                return;
            }
            if (locating) { // SearchScreen's ShowConnectingLines: the place is the location, Nearby lists the lines near it
                navigate("ShowConnectingLines", pickedContext(new Placemark(p.name(), p.lat(), p.lon())));
                return;
            }
            ends[active] = p;
            texts[active] = "";
            if (ends[0] == null && active == 1) {
                ShadowTransitLib.Fix here = ShadowTransitLib.location();
                if (here != null) ends[0] = new Point("Current location", here.lat(), here.lon());
            }
            tripMode = true;
            active = ends[0] == null ? 0 : ends[1] == null ? 1 : active;
            pushSearch();
            pushResults();
            pushPlans();
        }

        /** The trip planner's results between the two ends at the chosen time; nothing while one end is missing. */
        void pushPlans() {
            if (plans == null || ends[0] == null || ends[1] == null) return;
            TripPlannerResults model = TripPlans.results(this);
            CppValueCallback<TripPlannerResults> cb = plans;
            post(() -> cb.onResponse(model));
        }
    }

    static synchronized Session create() {
        Session s = new Session();
        byHandle.put(s.handle, s);
        byHandle.put(s.resultsContext, s);
        byHandle.put(s.tripContext, s);
        return s;
    }

    /** The search a context or protocol handle belongs to; an unknown one starts a new search. */
    static synchronized Session of(long handle) {
        Session s = byHandle.get(handle);
        if (s == null) {
            s = create();
            byHandle.put(handle, s);
        }
        return s;
    }

    static synchronized long tripPlanContext(Feed.Plan p) {
        long context = ShadowBasicViewModuleProtocolService.newHandle();
        tripPlans.put(context, p);
        return context;
    }

    static synchronized Feed.Plan tripPlan(long context) {
        return tripPlans.get(context);
    }

    static synchronized long pickedContext(Placemark p) {
        long context = ShadowBasicViewModuleProtocolService.newHandle();
        picked.put(context, p);
        return context;
    }

    static synchronized Placemark picked(long context) {
        return picked.get(context);
    }

    static synchronized void alias(long handle, Session s) {
        byHandle.put(handle, s);
    }

    static String favoriteLabel(int type) {
        Placemark.FavoriteType[] all = Placemark.FavoriteType.values();
        return type >= 0 && type < all.length ? all[type].name() : "";
    }

    static String clock(long ms) {
        return DateTimeFormatter.ofPattern("H:mm").format(Instant.ofEpochMilli(ms).atZone(Feed.get().zone));
    }

    /** Called by ShadowBasicViewModuleProtocolService's resetter, as handles start over after each test. */
    public static synchronized void reset() {
        byHandle.clear();
        tripPlans.clear();
        picked.clear();
    }

    /** Builds the trip planner's model from Feed's plans. */
    static final class TripPlans {
        static TripPlannerResults results(Session s) {
            long now = System.currentTimeMillis();
            long at = s.planning == NOW ? now : s.timeMs;
            List<Feed.Plan> plans;
            if (s.planning == ARRIVE_BY) {
                plans = new ArrayList<>();
                for (Feed.Plan p : Feed.get().plan(s.ends[0].lat(), s.ends[0].lon(), s.ends[1].lat(), s.ends[1].lon(), at - 90 * 60_000L)) {
                    if (p.endMs() <= at) plans.add(p);
                }
            } else {
                plans = Feed.get().plan(s.ends[0].lat(), s.ends[0].lon(), s.ends[1].lat(), s.ends[1].lon(), at);
            }
            long start = plans.isEmpty() ? at : plans.get(0).startMs();
            long end = at;
            for (Feed.Plan p : plans) {
                start = Math.min(start, firstDeparture(p));
                end = Math.max(end, p.endMs());
            }
            List<TripPlannerCell> cells = new ArrayList<>();
            for (int i = 0; i < plans.size(); i++) {
                Feed.Plan p = plans.get(i); // a tap on a plan opens it (SearchScreen's ShowTripPlan: its details, GO)
                cells.add(cell(p, i, start, s.action(() -> s.navigate("ShowTripPlan", tripPlanContext(p)))));
            }
            if (plans.isEmpty()) { // as the core does where no plan comes: its notice row says so
                cells.add(new NoticeCell(-1, 0, 0, 0, "No trip found", "No transit trip goes between these two places at this time.",
                        new Colors(TEXT), null, null));
            }
            List<TimebarGridLine> lines = new ArrayList<>();
            long step = 10 * 60_000L;
            for (long t = (start / step + 1) * step; t <= end; t += step) {
                lines.add(new TimebarGridLine(clock(t), new Colors(GREY), 0, new Colors(0x22000000), dp(t - start)));
            }
            TimebarGrid grid = new TimebarGrid(start / 1000.0, DP_PER_MINUTE * 10, dp(end - start),
                    lines.toArray(new TimebarGridLine[0]));
            String button = s.planning == NOW ? "Leave now" : (s.planning == LEAVE_AT ? "Leave at " : "Arrive by ") + clock(at);
            long picker = s.action(() -> s.navigate("ShowTimeSettings", TimePickers.open(s)));
            long clear = s.planning == NOW ? -1 : s.action(() -> { s.planning = NOW; s.pushPlans(); });
            long refresh = s.action(s::pushPlans);
            return new TripPlannerResults(cells.toArray(new TripPlannerCell[0]), grid, -1, refresh, -1, button,
                    picker, clear, 0, false);
        }

        private static long firstDeparture(Feed.Plan p) {
            for (Feed.Leg l : p.legs()) if (l.route() != null) return l.startMs();
            return p.startMs();
        }

        static double dp(long ms) {
            return ms / 60_000.0 * DP_PER_MINUTE;
        }

        static TripPlanCell cell(Feed.Plan p, int position, long gridStart, long action) {
            List<TimebarLeg> legs = new ArrayList<>();
            StringBuilder via = new StringBuilder();
            for (Feed.Leg l : p.legs()) {
                if (l.endMs() <= l.startMs()) continue;
                int color = l.route() == null ? GREY : l.route().color();
                double width = dp(l.endMs() - l.startMs());
                TimebarLegSection section = new TimebarLegSection(legs.size(), new Colors(color), null, null, width, 0);
                legs.add(new TimebarLeg(width, 0, new TimebarLegSection[]{section}, null));
                if (l.route() != null) via.append(via.length() == 0 ? "" : ", ").append(l.route().shortName());
            }
            long minutes = Math.round((p.endMs() - p.startMs()) / 60_000.0);
            String left = clock(p.startMs()) + " – " + clock(p.endMs());
            String right = minutes + " min";
            Timebar timebar = new Timebar(0, legs.toArray(new TimebarLeg[0]),
                    new TimebarLeftMargin((int) Math.round(dp(p.startMs() - gridStart)), 0, new Colors(GREY)), 0, 1.0,
                    null, false);
            String label = left + ", " + right + (via.length() == 0 ? ", walk" : ", by " + via);
            return new TripPlanCell(action, position, 0, 1, left, right, label, "", timebar, null, 1.0);
        }
    }

    /** The trip planner's time picker: its context leads back to the search whose time it sets. */
    static final class TimePickers {
        static long open(Session s) {
            long context = ShadowBasicViewModuleProtocolService.newHandle();
            alias(context, s);
            return context;
        }
    }

    /** Choose on map: its context leads back to the search whose active field it fills. */
    static final class ChooseOnMap {
        static long open(Session s) {
            long context = ShadowBasicViewModuleProtocolService.newHandle();
            alias(context, s);
            return context;
        }
    }
}
