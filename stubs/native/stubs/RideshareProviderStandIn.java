// Stand-in for a ride-hail provider's server (the operator's booking API behind the native core's
// rideshare calls, which can't be had): a small HTTP server on a free port of "localhost" that keeps
// its rides in memory and computes every answer from the requests. start() gives its address in the
// setting "rideshare.provider.url" (a system property), which the native stand-ins read; without that
// setting there is no provider to reach. It books rides, validates and confirms cancellations (free
// within two minutes of booking, charged after) and takes a rating and a tip for a ride.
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
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RideshareProviderStandIn {
    public static final String SETTING = "rideshare.provider.url";
    private static final long FREE_CANCEL_MS = 120_000;

    private final Map<String, JSONObject> rides = new LinkedHashMap<>();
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
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body));
        } catch (JSONException | IllegalArgumentException bad) {
            status = 400;
            answer = new JSONObject(Map.of("error", String.valueOf(bad.getMessage())));
        }
        if (answer == null) {
            status = 404;
            answer = new JSONObject(Map.of("error", "not found"));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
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
        if (method.equals("POST") && parts.length == 1 && parts[0].equals("rides")) {
            if (body.optString("product").isEmpty() || !body.has("pickup")) throw new IllegalArgumentException("a ride needs a product and a pickup");
            String id = "ride-" + nextId++;
            rides.put(id, new JSONObject(body.toString()).put("id", id).put("status", "requested")
                    .put("requested_at", System.currentTimeMillis()));
            return new JSONObject().put("ride_id", id).put("status", "requested");
        }
        JSONObject ride = parts.length == 3 && parts[0].equals("rides") ? find(parts[1]) : null;
        if (ride == null) return null;
        if (method.equals("GET") && parts[2].equals("cancellation_prompt")) {
            return new JSONObject().put("title", "Cancel your ride?").put("body", "Your driver is on the way.")
                    .put("actions", new JSONArray().put(new JSONObject().put("id", "cancel-booking").put("title", "Cancel ride"))
                            .put(new JSONObject().put("id", "dismiss").put("title", "Keep my ride")));
        }
        if (!method.equals("POST")) return null;
        switch (parts[2]) {
            case "cancel": {
                // validation only: what cancelling now would cost
                boolean free = System.currentTimeMillis() - ride.getLong("requested_at") < FREE_CANCEL_MS;
                return free ? new JSONObject().put("cancel_message", "").put("cancel_title", "").put("cancel_code", 0)
                        : new JSONObject().put("cancel_message", "A cancellation fee applies to this ride.").put("cancel_title", "Cancel ride?").put("cancel_code", 1);
            }
            case "cancellation":
                ride.put("status", "cancelled").put("cancel_reason", body.optString("reason"));
                return new JSONObject().put("status", "cancelled");
            case "feedback": {
                int rating = body.optInt("rating", -1);
                if (rating != -1 && (rating < 1 || rating > 5)) throw new IllegalArgumentException("a rating is 1 to 5 stars");
                if (rating != -1) ride.put("rating", rating);
                if (body.optInt("tip", -1) >= 0) ride.put("tip", body.getInt("tip"));
                return new JSONObject().put("status", ride.getString("status"));
            }
            default:
                return null;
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
