// Stand-in for a ride-hail provider's server (the operator's booking API behind the native core's
// rideshare calls, which can't be had): a small HTTP server on a free port of "localhost" that keeps
// its rides in memory and computes every answer from the requests. start() gives its address in the
// setting "rideshare.provider.url" (a system property), which the native stand-ins read; without that
// setting there is no provider to reach. It signs riders in (a sign-in page that redirects to the app
// with a token), lists its products near a place (the wait from its closest driver, the price from the
// trip's length), books rides (the closest driver takes it and drives to the pickup), tells a ride's
// status as it moves on with the clock (the driver arrives, waits for the rider, drives to the
// destination the rider gave, and the ride completes there with its fare), takes a new destination,
// cancels (free within two minutes of booking, charged after: then the rider confirms) and takes a
// rating and a tip for a completed ride, then e-mails the rider its receipt (the fare with the tip).
// Its clock is the run's (Robolectric's, which a test or the start moves on).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RideshareProviderStandIn {
    public static final String SETTING = "rideshare.provider.url";
    private static final long FREE_CANCEL_MS = 120_000;
    /** How long a driver at the pickup waits for the rider to get in. */
    private static final long BOARDING_MS = 30_000;
    /** The provider's products: id, name, seats, base fare, fare per km. */
    private static final Object[][] PRODUCTS = {{"standard", "Standard", 4, 3.50, 1.75}, {"xl", "XL", 6, 5.00, 2.40}};
    /** Its drivers downtown, and how fast they drive (m/s). */
    private static final Object[][] DRIVERS = {{"Sam", 45.4990, -73.5790}, {"Alex", 45.5085, -73.5690}, {"Robin", 45.5150, -73.5610}};
    private static final double SPEED = 8;

    private final Map<String, JSONObject> rides = new LinkedHashMap<>();
    /** The receipts it has e-mailed, in order. */
    private final List<String> mail = new ArrayList<>();
    private int nextId = 1;
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(SETTING, "http://localhost:" + server.getAddress().getPort());
    }

    public void stop() {
        System.clearProperty(SETTING);
        if (server != null) server.stop(0);
    }

    /** A ride as the provider keeps it (status, product, pickup, rating, tip, cancel reason...). */
    public synchronized JSONObject ride(String id) {
        return rides.get(id);
    }

    /** The receipts e-mailed to riders so far. */
    public synchronized List<String> mail() {
        return new ArrayList<>(mail);
    }

    private static long now() {
        return org.robolectric.shadows.ShadowSystem.currentTimeMillis();
    }

    /** A ride by the provider's id or by the order reference the app booked it under. */
    private JSONObject find(String key) {
        if (rides.containsKey(key)) return rides.get(key);
        for (JSONObject ride : rides.values()) if (key.equals(ride.optString("order"))) return ride;
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JSONObject args = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                String[] p = kv.split("=", 2);
                args.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), args);
        } catch (JSONException | IllegalArgumentException bad) {
            status = 400;
            answer = new JSONObject(Map.of("error", String.valueOf(bad.getMessage())));
        }
        if (answer == null) {
            status = 404;
            answer = new JSONObject(Map.of("error", "not found"));
        }
        if (answer.has("redirect")) {
            exchange.getResponseHeaders().set("Location", answer.optString("redirect"));
            status = 302;
        }
        byte[] out = (answer.has("page") ? answer.optString("page") : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.has("page") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String method, String path, JSONObject body) throws JSONException {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        if (method.equals("GET") && parts.length == 1 && parts[0].equals("payment_methods")) {
            return new JSONObject().put("payment_methods", new JSONArray()
                    .put(new JSONObject().put("id", "card-4242").put("type", "card").put("label", "•••• 4242").put("enabled", true))
                    .put(new JSONObject().put("id", "cash").put("type", "cash").put("label", "Cash").put("enabled", false)));
        }
        if (method.equals("GET") && parts.length == 1 && parts[0].equals("products")) {
            JSONArray out = new JSONArray();
            Object[] driver = closestDriver(body.getDouble("lat"), body.getDouble("lon"));
            double km = body.has("to_lat") ? meters(body.getDouble("lat"), body.getDouble("lon"), body.getDouble("to_lat"), body.getDouble("to_lon")) / 1000 : 0;
            for (Object[] p : PRODUCTS) {
                double low = km > 0 ? (double) p[3] + (double) p[4] * km : 0;
                out.put(new JSONObject().put("id", p[0]).put("name", p[1]).put("max_seats", p[2]).put("currency", "CAD")
                        .put("wait", Math.round(meters(body.getDouble("lat"), body.getDouble("lon"), (double) driver[1], (double) driver[2]) / SPEED))
                        .put("price_low", Math.floor(low)).put("price_high", Math.ceil(low * 1.2)));
            }
            return new JSONObject().put("products", out);
        }
        if (method.equals("GET") && parts.length == 1 && parts[0].equals("authorize")) {
            if (body.optString("user").isEmpty()) {
                return new JSONObject().put("page", "<form method=get><input name=user><input type=hidden name=redirect_uri value=\""
                        + body.optString("redirect_uri") + "\"><button>Sign in</button></form>");
            }
            String token = "token-" + body.getString("user") + "-" + Long.toHexString(System.nanoTime());
            return new JSONObject().put("redirect", body.getString("redirect_uri") + "?access_token=" + token + "&refresh_token=r" + token + "&expires_in=3600");
        }
        if (method.equals("POST") && parts.length == 1 && parts[0].equals("rides")) {
            if (body.optString("product").isEmpty() || !body.has("pickup")) throw new IllegalArgumentException("a ride needs a product and a pickup");
            product(body.getString("product"));
            String id = "ride-" + nextId++;
            JSONObject pickup = body.getJSONObject("pickup");
            Object[] driver = closestDriver(pickup.getDouble("lat"), pickup.getDouble("lon"));
            rides.put(id, new JSONObject(body.toString()).put("id", id).put("status", "accepted").put("driver", driver[0])
                    .put("pickup_eta", Math.round(meters(pickup.getDouble("lat"), pickup.getDouble("lon"), (double) driver[1], (double) driver[2]) / SPEED))
                    .put("requested_at", now()));
            return new JSONObject().put("ride_id", id).put("status", "accepted");
        }
        JSONObject ride = parts.length >= 2 && parts[0].equals("rides") ? find(parts[1]) : null;
        if (ride == null) return null;
        advance(ride);
        if (method.equals("GET") && parts.length == 2) {
            // the seconds left to the next stop: the pickup while the driver comes, the destination once on the way
            String status = ride.getString("status");
            long until = status.equals("accepted") ? ride.getLong("requested_at") + ride.getLong("pickup_eta") * 1000
                    : status.equals("picked_up") && ride.has("destination") ? dropOff(ride) : now();
            return new JSONObject(ride.toString()).put("eta_seconds", Math.max(0, (until - now() + 999) / 1000));
        }
        if (parts.length != 3) return null;
        if (method.equals("GET") && parts[2].equals("cancellation_prompt")) {
            return new JSONObject().put("title", "Cancel your ride?").put("body", "Your driver is on the way.")
                    .put("actions", new JSONArray().put(new JSONObject().put("id", "cancel-booking").put("title", "Cancel ride"))
                            .put(new JSONObject().put("id", "dismiss").put("title", "Keep my ride")));
        }
        if (!method.equals("POST")) return null;
        switch (parts[2]) {
            case "cancel": {
                // within the free window the ride is cancelled; after it, what cancelling costs, for the rider to confirm
                boolean free = now() - ride.getLong("requested_at") < FREE_CANCEL_MS;
                if (free) ride.put("status", "cancelled");
                return free ? new JSONObject().put("cancel_message", "").put("cancel_title", "").put("cancel_code", 0)
                        : new JSONObject().put("cancel_message", "A cancellation fee applies to this ride.").put("cancel_title", "Cancel ride?").put("cancel_code", 1);
            }
            case "cancellation":
                ride.put("status", "cancelled").put("cancel_reason", body.optString("reason"));
                return new JSONObject().put("status", "cancelled");
            case "destination": {
                if (ride.getString("status").matches("completed|cancelled")) throw new IllegalArgumentException("the ride is over");
                JSONObject to = new JSONObject().put("lat", body.getDouble("lat")).put("lon", body.getDouble("lon")).put("name", body.optString("name"));
                ride.put("destination", to).put("destination_at", now());
                return new JSONObject().put("status", ride.getString("status"));
            }
            case "feedback": {
                if (!ride.getString("status").equals("completed")) throw new IllegalArgumentException("the ride isn't over");
                int rating = body.optInt("rating", -1);
                if (rating != -1 && (rating < 1 || rating > 5)) throw new IllegalArgumentException("a rating is 1 to 5 stars");
                if (rating != -1) ride.put("rating", rating);
                if (body.optInt("tip", -1) >= 0) ride.put("tip", body.getInt("tip"));
                if (!ride.has("receipt")) { // the receipt goes out once, with the tip if one was given
                    double fare = ride.getDouble("fare"), tip = ride.optDouble("tip", 0);
                    ride.put("receipt", "Receipt for your " + name(ride.getString("product")) + " ride " + ride.getString("id") + " with "
                            + ride.getString("driver") + ": fare " + money(fare) + ", tip " + money(tip) + ", total " + money(fare + tip));
                    mail.add(ride.getString("receipt"));
                }
                return new JSONObject().put("status", ride.getString("status"));
            }
            default:
                return null;
        }
    }

    /** The ride moved on with the clock: the driver at the pickup, the rider in after the wait, the ride over at the destination with its fare. */
    private static void advance(JSONObject ride) throws JSONException {
        long arrived = ride.getLong("requested_at") + ride.getLong("pickup_eta") * 1000, boarded = arrived + BOARDING_MS;
        if (ride.getString("status").equals("accepted") && now() >= arrived) ride.put("status", "arrived");
        if (ride.getString("status").equals("arrived") && now() >= boarded) ride.put("status", "picked_up");
        if (ride.getString("status").equals("picked_up") && ride.has("destination") && now() >= dropOff(ride)) {
            JSONObject p = ride.getJSONObject("pickup"), d = ride.getJSONObject("destination");
            Object[] product = product(ride.getString("product"));
            double km = meters(p.getDouble("lat"), p.getDouble("lon"), d.getDouble("lat"), d.getDouble("lon")) / 1000;
            ride.put("status", "completed").put("fare", Math.round(((double) product[3] + (double) product[4] * km) * 100) / 100.0).put("currency", "CAD");
        }
    }

    /** When the driver, on the way once the rider is in and the destination known, reaches it. */
    private static long dropOff(JSONObject ride) throws JSONException {
        JSONObject p = ride.getJSONObject("pickup"), d = ride.getJSONObject("destination");
        long boarded = ride.getLong("requested_at") + ride.getLong("pickup_eta") * 1000 + BOARDING_MS;
        long from = Math.max(boarded, ride.optLong("destination_at", ride.getLong("requested_at")));
        return from + Math.round(meters(p.getDouble("lat"), p.getDouble("lon"), d.getDouble("lat"), d.getDouble("lon")) / SPEED) * 1000;
    }

    private static Object[] product(String id) {
        for (Object[] p : PRODUCTS) if (p[0].equals(id)) return p;
        throw new IllegalArgumentException("no product " + id);
    }

    private static String name(String productId) {
        return (String) product(productId)[1];
    }

    private static String money(double amount) {
        return String.format(Locale.US, "CA$%.2f", amount);
    }

    private static Object[] closestDriver(double lat, double lon) {
        Object[] best = DRIVERS[0];
        for (Object[] d : DRIVERS) if (meters(lat, lon, (double) d[1], (double) d[2]) < meters(lat, lon, (double) best[1], (double) best[2])) best = d;
        return best;
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6_371_000;
    }

    /** The rider's browser on the sign-in page at url: submits it as user and gives the address the provider sends the browser on to. */
    public static String signIn(String url, String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "user=" + URLEncoder.encode(user, StandardCharsets.UTF_8)).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            if (c.getResponseCode() != 302) throw new IOException("sign-in refused: " + c.getResponseCode());
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    /** A call to the provider at the address the setting gives: its JSON answer, or an IOException (no provider, or its error). */
    public static JSONObject call(String method, String path, JSONObject body) throws IOException {
        String base = System.getProperty(SETTING);
        if (base == null) throw new IOException("no rideshare provider is set (" + SETTING + ")");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (code >= 400) throw new IOException("provider answered " + code + ": " + text);
            return new JSONObject(text);
        } catch (JSONException unreadable) {
            throw new IOException(unreadable);
        } finally {
            c.disconnect();
        }
    }
}
