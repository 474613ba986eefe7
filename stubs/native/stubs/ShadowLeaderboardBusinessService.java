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

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.service.LeaderboardBusinessService's
 * natives (job 22, a route's leaderboard). Riders score on a route by telling how crowded its vehicles
 * are (ShadowTransitRide's crowding answers); this device knows one rider, the user, so each page (this
 * week, all time) ranks the user when they scored. A route's leaderboard is known for the NearbyRoute
 * objects the native handed out (ShadowTransitRide.route). Non-members see a banner about Royale avatars.
 */
@Implements(className = "com.calvalio.droid.royale.service.LeaderboardBusinessService", isInAndroidSdk = false)
public class ShadowLeaderboardBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final int INK = 0xFF1B1B1B, WHITE = 0xFFFFFFFF;
    private static final String[] PAGES = {"This week", "All time"};
    private static final Map<Long, int[]> contexts = new HashMap<>();
    private static final Map<Long, Session> sessions = new HashMap<>();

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
            int points = ShadowTransitRide.answersOn(routeId);
            Colors rays = new Colors(0xFFF5B400);
            Avatar me = new Avatar("🙂", 0, new Colors(route.color()), new Colors(WHITE), null, points > 0 ? 1 : 0, rays, true,
                    true, false, points > 0, ShadowTransitLib.isSubscribedToRoyale(), false, "You", -1);
            LeaderboardPage[] pages = new LeaderboardPage[PAGES.length];
            for (int i = 0; i < PAGES.length; i++) {
                LeaderboardEntryRank[] podium = points > 0 ? new LeaderboardEntryRank[]{new LeaderboardEntryRank(1, me, "You",
                        "You, first, " + points + " points", points, true, true, null)} : new LeaderboardEntryRank[0];
                pages[i] = new LeaderboardPage(i == page, i < PAGES.length - 1, podium, new LeaderboardEntry[0], points > 0 ? 1 : -1,
                        PAGES[i], null, rays, new CurrentUserEntry(points > 0 ? "You are first on the " + route.shortName()
                        : "Report crowding on the " + route.shortName() + " to rank", me));
            }
            Banner banner = ShadowTransitLib.isSubscribedToRoyale() ? null : new Banner(0, "Stand out with Royale",
                    "Royale members pick their avatar.", "transit://royale", null, new Colors(0xFFF5B400), new Colors(INK), true, 0);
            Leaderboard model = new Leaderboard(pages, new Colors(route.color()), new Colors(WHITE), null, banner, -1);
            CppValueCallback<Leaderboard> cb = callback;
            ShadowTransitRide.post(() -> cb.onResponse(model));
        }
    }

    /** A leaderboard context for the route behind a NearbyRoute the native handed out, opening on a page. */
    @Implementation
    protected static long createContext(long context, int pageIndex) {
        Integer routeId = ShadowTransitRide.routeIdOf(context);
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
        long handle = newHandle();
        Session s = new Session(c[0], c[1]);
        synchronized (sessions) {
            sessions.put(handle, s);
        }
        register(handle, s);
        return handle;
    }

    @Implementation
    protected void createLeaderboardResultObservable(long context, CppValueCallback<Leaderboard> callback) {
        Session s = session(context);
        if (s == null) return;
        s.callback = callback;
        s.push();
    }

    @Implementation
    protected void createNavigationEventObservable(long context, CppTwoValueCallback<String, Long> callback) {
        Session s = session(context);
        if (s != null) s.navigation = callback;
    }

    @Implementation
    protected void leaderboardPageDidAppearAtIndex(long context, int index) {
        Session s = session(context);
        if (s != null) s.page = index;
    }

    @Implementation
    protected void loadLeaderboardPageAtIndex(long context, int index) {
        Session s = session(context);
        if (s != null) s.push();
    }

    @Implementation
    protected void cleanUp(long handle) {
        synchronized (sessions) {
            sessions.remove(handle);
        }
        register(handle, new Protocol() {});
    }

    @Resetter
    public static void reset() {
        synchronized (sessions) {
            sessions.clear();
        }
        synchronized (contexts) {
            contexts.clear();
        }
        ShadowBasicViewModuleProtocolService.reset();
    }

    private static Session session(long handle) {
        synchronized (sessions) {
            return sessions.get(handle);
        }
    }
}
