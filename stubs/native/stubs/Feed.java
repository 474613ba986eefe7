package stubs;

import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reader of the native core's sample feed (stands in for the transit data that libtransitBgtfs
 * downloads). The data is in SampleFeed; every answer is computed from the call's input.
 *
 * API for the shadows (Feed f = Feed.get()):
 *   stops(), stop(id), routes(), route(id), places(), alerts(), sharingSystems(), city, zone
 *   inRegion(lat, lon)                          within the feed's city
 *   nearbyRoutes(lat, lon, maxMeters)           one Hit per route direction: its closest stop, by distance
 *   stopsOf(routeId, dir)                       the direction's stop pattern, in order
 *   headsign(direction)                         its headsign, else its last stop's name
 *   departures(routeId, dir, stopId, day)       that day's departures at the stop (epoch ms, sorted)
 *   nextDepartures(routeId, dir, stopId, afterMs, count)
 *   vehicles(routeId, dir, nowMs)              the direction's vehicles now, where the timetable puts them
 *   searchPlaces(text, lat, lon)                places and stops whose name/address/code holds the text
 *   plan(fromLat, fromLon, toLat, toLon, timeMs) trip plans (walk, ride, one transfer), by arrival
 *   alerts(routeId, atMs)                       alerts of the route active at that time
 *   stationsNear(lat, lon, maxMeters)           sharing-system stations, by distance
 *   closestStopIndex(stops, lat, lon)           where a rider is along a ride leg
 *   distance(lat1, lon1, lat2, lon2)            metres
 * A route's directions are indexed 0, 1, each with its own stop pattern. Service days: bit 0 Monday .. bit 6 Sunday.
 */
public final class Feed {
    public record Stop(int id, String name, String code, double lat, double lon) {}
    public record Service(int days, int firstMinute, int lastMinute, int headway) {}
    public record Direction(int index, String headsign, int[] stopIds, Service[] services) {}
    public record Route(int id, int feedId, String shortName, String longName, String mode, int color, int textColor,
                        double speedKmh, Direction[] directions) {}
    public record Place(String id, String name, String address, double lat, double lon, String type) {}
    public record Alert(int id, int routeId, int stopId, String title, String body, int severity, long startMs, long endMs) {}
    public record Station(String id, String name, double lat, double lon, int bikes, int docks) {}
    /** A system with no stations is a ticketing system: an account to sign in to, not a map layer. darkColor is its colour on the dark theme's pages. */
    public record SharingSystem(int id, String slug, String name, String locationType, int color, int darkColor, Station[] stations) {
        public boolean tickets() { return stations.length == 0; }
    }

    public record Hit(Route route, Direction direction, Stop stop, double meters) {}
    /** kind is "walk" or "ride"; route, direction and stops are set for a ride. */
    public record Leg(String kind, Route route, Direction direction, List<Stop> stops, String fromName, double fromLat,
                      double fromLon, String toName, double toLat, double toLon, long startMs, long endMs, double meters) {}
    public record Plan(List<Leg> legs, long startMs, long endMs) {}

    public static final double WALK_MPS = 1.3;
    public static final double MAX_WALK_METERS = 1000;
    public static final double MAX_WALK_ONLY_METERS = 2500;
    public static final long TRANSFER_MS = 120_000;

    private static Feed instance;

    public final String city;
    public final ZoneId zone;
    private final Map<Integer, Stop> stops = new LinkedHashMap<>();
    private final Map<Integer, Route> routes = new LinkedHashMap<>();
    private final List<Place> places;
    private final List<Alert> alerts;
    private final List<SharingSystem> sharingSystems;
    private final double centerLat, centerLon, radius;

    Feed(String city, String zone, List<Stop> stops, List<Route> routes, List<Place> places, List<Alert> alerts,
         List<SharingSystem> sharingSystems) {
        this.city = city;
        this.zone = ZoneId.of(zone);
        for (Stop s : stops) this.stops.put(s.id(), s);
        for (Route r : routes) this.routes.put(r.id(), r);
        this.places = places;
        this.alerts = alerts;
        this.sharingSystems = sharingSystems;
        double la = 0, lo = 0;
        for (Stop s : stops) { la += s.lat(); lo += s.lon(); }
        centerLat = la / stops.size();
        centerLon = lo / stops.size();
        double far = 0;
        for (Stop s : stops) far = Math.max(far, distance(centerLat, centerLon, s.lat(), s.lon()));
        radius = far + 15_000;
    }

    public static synchronized Feed get() {
        if (instance == null) instance = SampleFeed.build();
        return instance;
    }

    public List<Stop> stops() { return new ArrayList<>(stops.values()); }
    public Stop stop(int id) { return stops.get(id); }
    public List<Route> routes() { return new ArrayList<>(routes.values()); }
    public Route route(int id) { return routes.get(id); }
    public List<Place> places() { return places; }
    public List<Alert> alerts() { return alerts; }
    public List<SharingSystem> sharingSystems() { return sharingSystems; }

    public boolean inRegion(double lat, double lon) {
        return distance(centerLat, centerLon, lat, lon) <= radius;
    }

    public List<Hit> nearbyRoutes(double lat, double lon, double maxMeters) {
        List<Hit> hits = new ArrayList<>();
        for (Route r : routes.values()) {
            for (Direction d : r.directions()) {
                Hit best = null;
                for (int id : d.stopIds()) {
                    Stop s = stops.get(id);
                    double m = distance(lat, lon, s.lat(), s.lon());
                    if (m <= maxMeters && (best == null || m < best.meters())) best = new Hit(r, d, s, m);
                }
                if (best != null) hits.add(best);
            }
        }
        hits.sort(Comparator.comparingDouble(Hit::meters));
        return hits;
    }

    public List<Stop> stopsOf(int routeId, int dir) {
        List<Stop> out = new ArrayList<>();
        for (int id : routes.get(routeId).directions()[dir].stopIds()) out.add(stops.get(id));
        return out;
    }

    public String headsign(Direction d) {
        return d.headsign() != null ? d.headsign() : stops.get(d.stopIds()[d.stopIds().length - 1]).name();
    }

    /** Seconds from the direction's first stop to each stop: distance at the route's speed, 30 s at each stop, in whole minutes. */
    public long[] offsets(int routeId, int dir) {
        Route r = routes.get(routeId);
        int[] ids = r.directions()[dir].stopIds();
        long[] out = new long[ids.length];
        double secs = 0;
        for (int i = 1; i < ids.length; i++) {
            Stop a = stops.get(ids[i - 1]), b = stops.get(ids[i]);
            secs += distance(a.lat(), a.lon(), b.lat(), b.lon()) / (r.speedKmh() / 3.6) + 30;
            out[i] = Math.round(secs / 60) * 60;
        }
        return out;
    }

    public long[] departures(int routeId, int dir, int stopId, LocalDate day) {
        Direction d = routes.get(routeId).directions()[dir];
        int at = indexOf(d.stopIds(), stopId);
        if (at < 0) return new long[0];
        long offset = offsets(routeId, dir)[at] * 1000;
        long dayStart = day.atStartOfDay(zone).toInstant().toEpochMilli();
        int bit = 1 << (day.getDayOfWeek().getValue() - 1);
        List<Long> times = new ArrayList<>();
        for (Service s : d.services()) {
            if ((s.days() & bit) == 0) continue;
            for (int m = s.firstMinute(); m <= s.lastMinute(); m += s.headway()) times.add(dayStart + m * 60_000L + offset);
        }
        return times.stream().distinct().sorted().mapToLong(Long::longValue).toArray();
    }

    public long[] nextDepartures(int routeId, int dir, int stopId, long afterMs, int count) {
        LocalDate day = Instant.ofEpochMilli(afterMs).atZone(zone).toLocalDate().minusDays(1);
        long[] out = new long[count];
        int n = 0;
        for (int i = 0; i < 8 && n < count; i++, day = day.plusDays(1)) {
            for (long t : departures(routeId, dir, stopId, day)) {
                if (t >= afterMs && n < count && (n == 0 || t > out[n - 1])) out[n++] = t;
            }
        }
        return Arrays.copyOf(out, n);
    }

    /** A vehicle on its run: it left the direction's first stop at startMs; `at` is the last stop it reached (index in the pattern). */
    public record Vehicle(int routeId, int dir, long startMs, int at, double lat, double lon) {}

    /** The direction's vehicles at nowMs: those on their runs (of yesterday and today), placed between stops by the timetable, then the next run's, waiting at the first stop. */
    public List<Vehicle> vehicles(int routeId, int dir, long nowMs) {
        int[] ids = routes.get(routeId).directions()[dir].stopIds();
        long[] off = offsets(routeId, dir);
        LocalDate today = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate();
        List<Vehicle> out = new ArrayList<>();
        for (LocalDate day : List.of(today.minusDays(1), today)) {
            for (long start : departures(routeId, dir, ids[0], day)) {
                long s = (nowMs - start) / 1000;
                if (s < 0 || s >= off[off.length - 1]) continue;
                int at = 0;
                while (off[at + 1] <= s) at++;
                Stop a = stops.get(ids[at]), b = stops.get(ids[at + 1]);
                double f = (double) (s - off[at]) / (off[at + 1] - off[at]);
                out.add(new Vehicle(routeId, dir, start, at, a.lat() + (b.lat() - a.lat()) * f, a.lon() + (b.lon() - a.lon()) * f));
            }
        }
        for (long start : nextDepartures(routeId, dir, ids[0], nowMs + 1, 1)) {
            out.add(new Vehicle(routeId, dir, start, 0, stops.get(ids[0]).lat(), stops.get(ids[0]).lon()));
        }
        return out;
    }

    public List<Place> searchPlaces(String text, double lat, double lon) {
        String q = fold(text);
        List<Place> all = new ArrayList<>(places);
        for (Stop s : stops.values()) all.add(new Place("stop:" + s.id(), s.name(), s.code(), s.lat(), s.lon(), "stop"));
        List<Place> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (Place p : all) if (rank(p, q) < 3) out.add(p);
        out.sort(Comparator.<Place>comparingInt(p -> rank(p, q))
                .thenComparingDouble(p -> distance(lat, lon, p.lat(), p.lon())));
        return out;
    }

    private static int rank(Place p, String q) {
        String name = fold(p.name());
        if (name.startsWith(q)) return 0;
        if (name.contains(" " + q) || name.contains("-" + q)) return 1;
        if (name.contains(q) || fold(p.address()).contains(q)) return 2;
        return 3;
    }

    public List<Alert> alerts(int routeId, long atMs) {
        List<Alert> out = new ArrayList<>();
        for (Alert a : alerts) if (a.routeId() == routeId && a.startMs() <= atMs && atMs < a.endMs()) out.add(a);
        return out;
    }

    public List<Station> stationsNear(double lat, double lon, double maxMeters) {
        List<Station> out = new ArrayList<>();
        for (SharingSystem sys : sharingSystems)
            for (Station s : sys.stations()) if (distance(lat, lon, s.lat(), s.lon()) <= maxMeters) out.add(s);
        out.sort(Comparator.comparingDouble(s -> distance(lat, lon, s.lat(), s.lon())));
        return out;
    }

    public static int closestStopIndex(List<Stop> stops, double lat, double lon) {
        int best = -1;
        double bestM = Double.MAX_VALUE;
        for (int i = 0; i < stops.size(); i++) {
            double m = distance(lat, lon, stops.get(i).lat(), stops.get(i).lon());
            if (m < bestM) { bestM = m; best = i; }
        }
        return best;
    }

    /** Plans leave at timeMs; at most five, the earliest arrivals first, one per sequence of routes. */
    public List<Plan> plan(double fromLat, double fromLon, double toLat, double toLon, long timeMs) {
        Map<String, Plan> best = new LinkedHashMap<>();
        double fromReach = reach(fromLat, fromLon), toReach = reach(toLat, toLon);
        double direct = distance(fromLat, fromLon, toLat, toLon);
        if (direct <= MAX_WALK_ONLY_METERS) {
            keep(best, "walk", new Plan(List.of(walk("Origin", fromLat, fromLon, "Destination", toLat, toLon, timeMs)),
                    timeMs, timeMs + walkMs(direct)));
        }
        for (Route r1 : routes.values()) for (Direction d1 : r1.directions()) {
            int[] p1 = d1.stopIds();
            for (int i = 0; i < p1.length; i++) {
                Stop board = stops.get(p1[i]);
                double toBoard = distance(fromLat, fromLon, board.lat(), board.lon());
                if (toBoard > fromReach) continue;
                Leg w0 = walk("Origin", fromLat, fromLon, board.name(), board.lat(), board.lon(), timeMs);
                for (int j = i + 1; j < p1.length; j++) {
                    Leg ride = ride(r1, d1, i, j, w0.endMs());
                    if (ride == null) continue;
                    Stop off = stops.get(p1[j]);
                    if (distance(off.lat(), off.lon(), toLat, toLon) <= toReach) {
                        Leg w1 = walk(off.name(), off.lat(), off.lon(), "Destination", toLat, toLon, ride.endMs());
                        keep(best, "" + r1.id(), new Plan(List.of(w0, ride, w1), timeMs, w1.endMs()));
                    }
                    for (Route r2 : routes.values()) {
                        if (r2 == r1) continue;
                        for (Direction d2 : r2.directions()) {
                            int k = indexOf(d2.stopIds(), p1[j]);
                            if (k < 0) continue;
                            for (int m = k + 1; m < d2.stopIds().length; m++) {
                                Stop last = stops.get(d2.stopIds()[m]);
                                if (distance(last.lat(), last.lon(), toLat, toLon) > toReach) continue;
                                Leg ride2 = ride(r2, d2, k, m, ride.endMs() + TRANSFER_MS);
                                if (ride2 == null) continue;
                                Leg w1 = walk(last.name(), last.lat(), last.lon(), "Destination", toLat, toLon, ride2.endMs());
                                keep(best, r1.id() + ">" + r2.id(), new Plan(List.of(w0, ride, ride2, w1), timeMs, w1.endMs()));
                            }
                        }
                    }
                }
            }
        }
        List<Plan> out = new ArrayList<>(best.values());
        out.sort(Comparator.comparingLong(Plan::endMs));
        return out.subList(0, Math.min(5, out.size()));
    }

    /** How far the rider walks to or from a stop: 1 km, or on to the nearest stop when none is that near (a walk-only trip's length at most). */
    private double reach(double lat, double lon) {
        double nearest = Double.MAX_VALUE;
        for (Stop s : stops.values()) nearest = Math.min(nearest, distance(lat, lon, s.lat(), s.lon()));
        return Math.min(MAX_WALK_ONLY_METERS, Math.max(MAX_WALK_METERS, nearest));
    }

    private static void keep(Map<String, Plan> best, String key, Plan p) {
        Plan old = best.get(key);
        if (old == null || p.endMs() < old.endMs()) best.put(key, p);
    }

    private Leg ride(Route r, Direction d, int from, int to, long afterMs) {
        Stop a = stops.get(d.stopIds()[from]), b = stops.get(d.stopIds()[to]);
        long[] next = nextDepartures(r.id(), d.index(), a.id(), afterMs, 1);
        if (next.length == 0) return null;
        long[] off = offsets(r.id(), d.index());
        List<Stop> on = new ArrayList<>();
        for (int i = from; i <= to; i++) on.add(stops.get(d.stopIds()[i]));
        return new Leg("ride", r, d, on, a.name(), a.lat(), a.lon(), b.name(), b.lat(), b.lon(), next[0],
                next[0] + (off[to] - off[from]) * 1000, 0);
    }

    private static Leg walk(String fromName, double fromLat, double fromLon, String toName, double toLat, double toLon, long startMs) {
        double m = distance(fromLat, fromLon, toLat, toLon);
        return new Leg("walk", null, null, List.of(), fromName, fromLat, fromLon, toName, toLat, toLon, startMs,
                startMs + walkMs(m), m);
    }

    private static long walkMs(double meters) {
        return Math.round(meters / WALK_MPS * 1000);
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return i;
        return -1;
    }

    static String fold(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }
}
