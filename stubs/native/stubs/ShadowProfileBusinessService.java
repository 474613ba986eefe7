package stubs;

import android.util.SparseArray;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.TransitAccountSectionItem;
import com.calvalio.droid.shared.model.cpp.UserProfileSection;
import com.calvalio.droid.shared.model.cpp.UserProfileSectionAbroadLines;
import com.calvalio.droid.shared.model.cpp.UserProfileSectionHelpedRiders;
import com.calvalio.droid.shared.model.cpp.UserProfileSectionItem;
import com.calvalio.droid.shared.model.cpp.UserProfileSectionMemberships;
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRoutes;
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRoyale;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import static stubs.ShadowBasicViewModuleProtocolService.post;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.profile.service.ProfileBusinessService's
 * natives: a profile context per request, whose sections are
 * - the riders helped (with the user's avatar, ShadowRoyaleUtils), from what the user did this run: one
 *   for each GO ride they shared (ShadowTransitLib.goRideStarts: the stand-in has no other riders, so
 *   each ride counts the one rider who followed it) and one for each crowding report
 *   (ShadowTransitRide.answersOn); since the first ride, or the context's creation when there is none;
 * - the Royale ad for a non-member where Royale is offered (big until the app dismisses it, then small);
 * - the lines of Feed within 1 km of the device's location (ShadowTransitLib.location()), closest first:
 *   one featured group of all of them and one group per mode, shown (visible = false, as the Java side
 *   reads it) only while the filter state the app sent is EXPANDED (ordinal 1). Each line carries the
 *   user's crowding stats there: their reports and where they stand among the line's riders of the
 *   Firestore collection "leaderboard" this week and all time (ShadowTransitRide.standing), read when
 *   the sections are loaded. No location: no lines;
 * - then the memberships: the feed's sharing systems the user has on (TransitLib's getSharingSystems), each
 *   a service row; signed-in ones under the section's title, the others under the services' title.
 * The ticketing account item is not answered here (null). Answers to callbacks arrive on the main looper.
 */
@Implements(className = "com.calvalio.droid.profile.service.ProfileBusinessService", isInAndroidSdk = false)
public class ShadowProfileBusinessService {
    private static final double RADIUS_METERS = 1000;
    private static final Map<Long, long[]> contexts = new HashMap<>(); // context -> {createdAtMs, filterState}
    /** The line's other riders and their points, as last read for the context's sections. */
    private static final Map<Long, List<Map<String, Object>>> riders = new HashMap<>();
    private static long nextContext = 1;
    private static boolean bigRoyaleAdDismissed;

    @Resetter
    public static void reset() {
        contexts.clear();
        riders.clear();
        nextContext = 1;
        bigRoyaleAdDismissed = false;
    }

    @Implementation
    protected static void createProfileDataSourceContext(CppValueCallback<Long> callback) {
        long context = nextContext++;
        contexts.put(context, new long[]{System.currentTimeMillis(), 0});
        post(() -> callback.onResponse(context));
    }

    @Implementation
    protected static void loadUserProfileSections(long context, CppValueCallback<Boolean> callback) {
        if (!contexts.containsKey(context)) {
            post(() -> callback.onError(new IllegalStateException("no profile context " + context)));
            return;
        }
        ShadowTransitRide.withRiders(others -> {
            riders.put(context, others);
            callback.onResponse(true);
        });
    }

    @Implementation
    protected static void updateVisibleTransitLinesSectionsForFilter(long context, int showLinesState) {
        long[] c = contexts.get(context);
        if (c != null) c[1] = showLinesState;
    }

    @Implementation
    protected static void dismissBigRoyaleProfileAd(long context) {
        bigRoyaleAdDismissed = true;
    }

    /** The account cell: the feed's ticketing system (the user's tickets and purchases), while it is switched on. */
    @Implementation
    protected TransitAccountSectionItem getTransitAccountItem(long context) {
        for (com.calvalio.droid.shared.model.cpp.SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
            if (feed.isEnabled() && !feed.isMapLayer() && feed.isAuthEnabled()) {
                return new TransitAccountSectionItem(feed, "Sign in to see your tickets and purchases", feed.getName(), feed.getName() + ", sign in");
            }
        }
        return null;
    }

    @Implementation
    protected UserProfileSection[] getUserProfileSections(long context) {
        long[] c = contexts.get(context);
        if (c == null) return null;
        List<UserProfileSection> out = new ArrayList<>();
        List<Long> rides;
        synchronized (ShadowTransitLib.goRideStarts) {
            rides = new ArrayList<>(ShadowTransitLib.goRideStarts);
        }
        long since = rides.isEmpty() ? c[0] : Collections.min(rides);
        Feed feed = Feed.get();
        int reports = 0;
        for (Feed.Route r : feed.routes()) reports += ShadowTransitRide.answersOn(r.id());
        out.add(new UserProfileSectionHelpedRiders(rides.size() + reports, since / 1000, "Riders you helped", false, ShadowRoyaleUtils.user()));
        if (ShadowTransitLib.isRoyaleAvailable() && !ShadowTransitLib.isSubscribedToRoyale()) {
            Colors gold = new Colors(0xFFF5B400), ink = new Colors(0xFF1B1B1B), white = new Colors(0xFFFFFFFF);
            out.add(new UserProfileSectionRoyale(ink, gold, gold, white, "Get Royale", !bigRoyaleAdDismissed,
                    "Support the app and unlock avatars, themes and more.", "Get Royale"));
        }
        ShadowTransitLib.Fix at = ShadowTransitLib.location();
        if (at != null) out.add(lines(feed, at, c[1] == 1, riders.getOrDefault(context, List.of())));
        List<UserProfileSectionItem> memberships = new ArrayList<>();
        for (SharingSystemFeed system : TransitLib.getInstance(RuntimeEnvironment.getApplication()).getSharingSystems()) {
            if (system.isEnabled()) memberships.add(new UserProfileSectionItem(null, null, false, memberships.size() + 1,
                    NearbyRoute.AlertSubscriptionType.NEVER.ordinal(), system));
        }
        if (!memberships.isEmpty()) out.add(new UserProfileSectionMemberships(memberships.toArray(new UserProfileSectionItem[0]),
                "Your memberships", "Services you can join", "Other services"));
        return out.toArray(new UserProfileSection[0]);
    }

    /** The lines near the user: a featured group of all, and a group per mode shown only when expanded. */
    private static UserProfileSectionAbroadLines lines(Feed feed, ShadowTransitLib.Fix at, boolean expanded, List<Map<String, Object>> others) {
        Map<Feed.Route, Feed.Hit> closest = new LinkedHashMap<>();
        for (Feed.Hit hit : feed.nearbyRoutes(at.lat(), at.lon(), RADIUS_METERS)) closest.putIfAbsent(hit.route(), hit);
        Map<String, List<Feed.Hit>> byMode = new LinkedHashMap<>();
        for (Feed.Hit hit : closest.values()) byMode.computeIfAbsent(hit.route().mode(), m -> new ArrayList<>()).add(hit);
        List<UserProfileSectionRoutes> groups = new ArrayList<>();
        for (Map.Entry<String, List<Feed.Hit>> e : byMode.entrySet()) {
            String mode = e.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + e.getKey().substring(1);
            UserProfileSectionRoutes group = routes(feed, e.getValue(), mode, feed.city, at, others);
            group.visible = !expanded;
            groups.add(group);
        }
        UserProfileSectionRoutes featured = routes(feed, new ArrayList<>(closest.values()), "Lines near you", feed.city, at, others);
        featured.visible = true;
        return new UserProfileSectionAbroadLines(groups.toArray(new UserProfileSectionRoutes[0]), featured);
    }

    private static UserProfileSectionRoutes routes(Feed feed, List<Feed.Hit> hits, String label, String subtitle, ShadowTransitLib.Fix at,
                                                   List<Map<String, Object>> others) {
        SparseArray<UserProfileSectionItem> items = new SparseArray<>();
        for (int i = 0; i < hits.size(); i++) {
            Feed.Route r = hits.get(i).route();
            int reports = ShadowTransitRide.answersOn(r.id());
            CrowdsourceRouteStats stats = new CrowdsourceRouteStats(false, reports, ShadowTransitRide.standing(r, reports, others, "week_points"),
                    ShadowTransitRide.standing(r, reports, others, "points"), reports, true);
            items.put(i, new UserProfileSectionItem(route(feed, hits.get(i), at), stats, false, i + 1,
                    NearbyRoute.AlertSubscriptionType.NEVER.ordinal(), null));
        }
        return new UserProfileSectionRoutes(items, subtitle, label, null, true);
    }

    /** The line with each direction at its stop closest to the user and its next departures, under a ref naming the hit's direction. */
    private static NearbyRoute route(Feed feed, Feed.Hit hit, ShadowTransitLib.Fix at) {
        Feed.Route r = hit.route();
        long now = System.currentTimeMillis();
        RouteDirection[] directions = new RouteDirection[r.directions().length];
        for (int i = 0; i < directions.length; i++) {
            Feed.Stop s = feed.stop(Trips.near(r.id(), i, at.lat(), at.lon()).stopId());
            directions[i] = Trips.direction(feed, r, r.directions()[i], s, feed.nextDepartures(r.id(), i, s.id(), now, 3), now);
        }
        return Trips.nearbyRoute(r, directions, Trips.near(r.id(), hit.direction().index(), at.lat(), at.lon()),
                (int) Math.round(hit.meters()));
    }
}
