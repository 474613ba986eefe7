package stubs;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import stubs.Feed.Alert;
import stubs.Feed.Direction;
import stubs.Feed.Place;
import stubs.Feed.Route;
import stubs.Feed.Service;
import stubs.Feed.SharingSystem;
import stubs.Feed.Station;
import stubs.Feed.Stop;

/**
 * The native core's sample feed, as data (stands in for the transit data libtransitBgtfs would
 * download): one city, a metro line and two bus routes that cross it (each with a night service, so a
 * run at any hour finds departures), places, alerts, one bike-sharing system and the ticketing system
 * that the asset 9.justrideconfig configures (named as its brand). Feed reads it.
 */
final class SampleFeed {
    private static final String ZONE = "America/Toronto";
    private static final int WEEKDAYS = 0b0011111, WEEKEND = 0b1100000;

    static Feed build() {
        List<Stop> stops = List.of(
                new Stop(1, "Atwater", "", 45.48970, -73.58610),
                new Stop(2, "Guy-Concordia", "", 45.49530, -73.57960),
                new Stop(3, "Peel", "", 45.50080, -73.57500),
                new Stop(4, "McGill", "", 45.50400, -73.57150),
                new Stop(5, "Place-des-Arts", "", 45.50810, -73.56850),
                new Stop(6, "Saint-Laurent", "", 45.51060, -73.56460),
                new Stop(7, "Berri-UQAM", "", 45.51530, -73.56090),
                new Stop(11, "Sherbrooke / Atwater", "52011", 45.49220, -73.58500),
                new Stop(12, "Sherbrooke / Guy", "52012", 45.49610, -73.58080),
                new Stop(13, "Sherbrooke / Peel", "52013", 45.50060, -73.57760),
                new Stop(14, "Sherbrooke / University", "52014", 45.50470, -73.57470),
                new Stop(16, "Sherbrooke / Saint-Laurent", "52016", 45.51330, -73.56950),
                new Stop(17, "Sherbrooke / Saint-Denis", "52017", 45.51620, -73.56640),
                new Stop(31, "Saint-Laurent / René-Lévesque", "55031", 45.50800, -73.56290),
                new Stop(32, "Saint-Laurent / Prince-Arthur", "55032", 45.51620, -73.57130),
                new Stop(33, "Saint-Laurent / Rachel", "55033", 45.51960, -73.57800),
                new Stop(34, "Saint-Laurent / Mont-Royal", "55034", 45.52330, -73.58500));

        List<Route> routes = List.of(
                route(1, "1", "Green line", "metro", 0xFF00A650, 36, new int[]{1, 2, 3, 4, 5, 6, 7},
                        new Service[]{new Service(WEEKDAYS, 330, 1500, 5), new Service(WEEKEND, 330, 1500, 8), night(20, 329)}),
                route(24, "24", "Sherbrooke", "bus", 0xFF009EE0, 16, new int[]{11, 12, 13, 14, 16, 17},
                        new Service[]{new Service(WEEKDAYS, 300, 1440, 12), new Service(WEEKEND, 360, 1440, 20), night(30, 359)}),
                route(55, "55", "Saint-Laurent", "bus", 0xFF0072BC, 14, new int[]{31, 6, 16, 32, 33, 34},
                        new Service[]{new Service(WEEKDAYS, 330, 1410, 10), new Service(WEEKEND, 420, 1380, 15), night(30, 419)}));

        List<Place> places = List.of(
                new Place("p1", "Musée des beaux-arts", "1380 Rue Sherbrooke Ouest", 45.49860, -73.57940, "museum"),
                new Place("p2", "Université McGill", "845 Rue Sherbrooke Ouest", 45.50480, -73.57720, "university"),
                new Place("p3", "Gare Centrale", "895 Rue De la Gauchetière Ouest", 45.49990, -73.56640, "train station"),
                new Place("p4", "Quartier des spectacles", "Place des Festivals", 45.50860, -73.56600, "square"),
                new Place("p5", "Parc Jeanne-Mance", "Avenue du Parc", 45.51700, -73.58300, "park"),
                new Place("p6", "Marché Atwater", "138 Avenue Atwater", 45.48010, -73.57710, "market"),
                new Place("p7", "Bibliothèque nationale", "475 Boulevard De Maisonneuve Est", 45.51520, -73.56210, "library"));

        List<Alert> alerts = List.of(
                new Alert(1, 55, 0, "Detour on Saint-Laurent",
                        "Buses go by Saint-Urbain between Sherbrooke and Rachel.", 2, 0, Long.MAX_VALUE),
                new Alert(2, 1, 5, "Elevator out of service",
                        "The elevator at Place-des-Arts is out of service.", 1, 0, Long.MAX_VALUE),
                new Alert(3, 24, 0, "Snow removal", "Stops on Sherbrooke may move during snow removal.", 1,
                        day("2026-12-01"), day("2027-04-01")));

        List<SharingSystem> sharing = List.of(new SharingSystem(7, "velo-partage", "Vélo Partage", "Station", 0xFFE2231A, 0xFFE2231A,
                new Station[]{
                        new Station("s1", "Atwater / Sherbrooke", 45.49230, -73.58520, 7, 12),
                        new Station("s2", "Peel / De Maisonneuve", 45.50050, -73.57480, 3, 18),
                        new Station("s3", "Place-des-Arts", 45.50790, -73.56790, 0, 23),
                        new Station("s4", "Saint-Laurent / Prince-Arthur", 45.51600, -73.57100, 11, 4)}),
                new SharingSystem(9, "belsavik", "Transit tickets", "", 0xFF1A237E, 0xFF7986CB, new Station[0]));

        return new Feed("Montréal", ZONE, stops, routes, places, alerts, sharing);
    }

    /** Every day from midnight to the day service's start, a departure each `headway` minutes: each line runs around the clock. */
    private static Service night(int headway, int lastMinute) {
        return new Service(WEEKDAYS | WEEKEND, 0, lastMinute, headway);
    }

    /** Direction 0 runs the pattern as written, direction 1 backwards; headsigns are the last stops' names. */
    private static Route route(int id, String shortName, String longName, String mode, int color, double speedKmh,
                               int[] pattern, Service[] services) {
        int[] back = new int[pattern.length];
        for (int i = 0; i < pattern.length; i++) back[i] = pattern[pattern.length - 1 - i];
        return new Route(id, 1, shortName, longName, mode, color, 0xFFFFFFFF, speedKmh, new Direction[]{
                new Direction(0, null, pattern, services), new Direction(1, null, back, services)});
    }

    private static long day(String isoDate) {
        return LocalDate.parse(isoDate).atStartOfDay(ZoneId.of(ZONE)).toInstant().toEpochMilli();
    }
}
