package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;
import com.calvalio.droid.shared.model.cpp.royale.CurrentUserEntry;
import com.calvalio.droid.shared.model.cpp.royale.Leaderboard;
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardEntry;
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardEntryRank;
import com.calvalio.droid.shared.model.cpp.royale.LeaderboardPage;

import com.calvalio.droid.shared.data.TransitLib;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.service.LeaderboardBusinessService's
 * natives (a route's leaderboard). Riders score on a route by telling how crowded its vehicles
 * are (ShadowTransitRide's crowding answers, the user's own points). The other riders' scores are the
 * documents of the Firestore collection "leaderboard", read through the core's upcall
 * TransitLib.getFirestoreDocuments: each names its line ("route", the short name riders see, resolved
 * against Feed), the rider ("name", "emoji") and their points ("week_points" this week, "points" all
 * time). Each page ranks the line's riders and the user, most points first; riders without points on a
 * page are left off it. Ranks are distinct (the list keys its rows by rank): a tie keeps the order the
 * documents came in. Ranks 1-3 stand on the podium. A route's leaderboard is known for the NearbyRoute
 * objects the native handed out (ShadowTransitRide.route, Trips). Non-members see a banner about Royale avatars.
 */
@Implements(className = "com.calvalio.droid.royale.service.LeaderboardBusinessService", isInAndroidSdk = false)
public class ShadowLeaderboardBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final int INK = 0xFF1B1B1B, WHITE = 0xFFFFFFFF;
    private static final String[] PAGES = {"This week", "All time"};
    private static final Map<Long, int[]> contexts = new HashMap<>();
    private static final Protocols<Session> sessions = new Protocols<>();

    private static final class Session implements Protocol {
        final int routeId;
        int page;
        CppValueCallback<Leaderboard> callback;
        CppTwoValueCallback<String, Long> navigation;

        Session(int routeId, int page) {
            this.routeId = routeId;
            this.page = page;
        }

        @Override
        public void prepareView() {
            push();
        }

        void push() {
            Feed.Route route = Feed.get().route(routeId);
            if (route == null || callback == null) return;
            post(() -> TransitLib.getFirestoreDocuments(2, "leaderboard", ShadowTransitLib.expectReply(json -> show(route, json))));
        }

        @SuppressWarnings("unchecked")
        void show(Feed.Route route, String json) {
            List<Map<String, Object>> riders = json.isEmpty() ? new ArrayList<>() : new Gson().fromJson(json, List.class);
            riders.removeIf(r -> !route.shortName().equals(String.valueOf(r.get("route")))); // the riders of this line
            int points = ShadowTransitRide.answersOn(routeId);
            Colors rays = new Colors(0xFFF5B400);
            LeaderboardPage[] pages = new LeaderboardPage[PAGES.length];
            for (int i = 0; i < PAGES.length; i++) {
                String field = i == 0 ? "week_points" : "points";
                List<Map<String, Object>> ranked = new ArrayList<>();
                for (Map<String, Object> r : riders) if (r.get(field) instanceof Number n && n.intValue() > 0) ranked.add(r);
                if (points > 0) ranked.add(Map.of("name", "You", "emoji", "🙂", field, (double) points, "you", true));
                ranked.sort((a, b) -> Integer.compare(((Number) b.get(field)).intValue(), ((Number) a.get(field)).intValue()));
                List<LeaderboardEntryRank> podium = new ArrayList<>();
                List<LeaderboardEntry> entries = new ArrayList<>();
                int mine = -1;
                Avatar me = null;
                for (int k = 0; k < ranked.size(); k++) {
                    Map<String, Object> r = ranked.get(k);
                    boolean you = r.containsKey("you");
                    int score = ((Number) r.get(field)).intValue();
                    String name = String.valueOf(r.get("name"));
                    Avatar a = new Avatar(String.valueOf(r.getOrDefault("emoji", "🙂")), 0, new Colors(route.color()), new Colors(WHITE), null,
                            k + 1, rays, true, you, k == 0, true, you && ShadowTransitLib.isSubscribedToRoyale(), false, name, -1);
                    LeaderboardEntryRank e = new LeaderboardEntryRank(k + 1, a, name, name + ", rank " + (k + 1) + ", " + score + " points",
                            score, false, false, null);
                    if (k < 3) podium.add(e); else entries.add(e);
                    if (you) { mine = k + 1; me = a; }
                }
                if (me == null) me = new Avatar("🙂", 0, new Colors(route.color()), new Colors(WHITE), null, 0, rays, true, true, false,
                        false, ShadowTransitLib.isSubscribedToRoyale(), false, "You", -1);
                pages[i] = new LeaderboardPage(false, i < PAGES.length - 1, podium.toArray(new LeaderboardEntryRank[0]),
                        entries.toArray(new LeaderboardEntry[0]), mine, PAGES[i], null, rays, new CurrentUserEntry(mine > 0
                        ? "You are number " + mine + " on the " + route.shortName() : "Report crowding on the " + route.shortName() + " to rank", me));
            }
            Banner banner = ShadowTransitLib.isSubscribedToRoyale() ? null : new Banner(0, "Stand out with Royale",
                    "Royale members pick their avatar.", "transit://royale", null, new Colors(0xFFF5B400), new Colors(INK), true, 0);
            Leaderboard model = new Leaderboard(pages, new Colors(route.color()), new Colors(WHITE), null, banner, -1);
            CppValueCallback<Leaderboard> cb = callback;
            post(() -> cb.onResponse(model));
        }
    }

    /** A leaderboard context for the route behind a NearbyRoute the native handed out, opening on a page. */
    @Implementation
    protected static long createContext(long context, int pageIndex) {
        Integer routeId = ShadowTransitRide.routeIdOf(context);
        if (routeId == null && Trips.get(context) != null) routeId = Trips.get(context).routeId();
        long handle = newHandle();
        synchronized (contexts) {
            contexts.put(handle, new int[]{routeId == null ? -1 : routeId, Math.max(0, Math.min(pageIndex, PAGES.length - 1))});
        }
        return handle;
    }

    @Implementation
    protected long createLeaderboardInteractionProtocol(long context) {
        int[] c;
        synchronized (contexts) {
            c = contexts.get(context);
        }
        if (c == null) return 0;
        return sessions.open(new Session(c[0], c[1]));
    }

    @Implementation
    protected void createLeaderboardResultObservable(long context, CppValueCallback<Leaderboard> callback) {
        Session s = sessions.get(context);
        if (s == null) return;
        s.callback = callback;
        s.push();
    }

    @Implementation
    protected void createNavigationEventObservable(long context, CppTwoValueCallback<String, Long> callback) {
        Session s = sessions.get(context);
        if (s != null) s.navigation = callback;
    }

    @Implementation
    protected void leaderboardPageDidAppearAtIndex(long context, int index) {
        Session s = sessions.get(context);
        if (s != null) s.page = index;
    }

    @Implementation
    protected void loadLeaderboardPageAtIndex(long context, int index) {
        Session s = sessions.get(context);
        if (s != null) s.push();
    }

    @Implementation
    protected void cleanUp(long handle) {
        sessions.close(handle);
    }

    @Resetter
    public static void reset() {
        sessions.clear();
        synchronized (contexts) {
            contexts.clear();
        }
        ShadowBasicViewModuleProtocolService.reset();
    }
}
