// Stand-in for the app's usage-statistics server (the "stat_url" that StatsManager uploads its sessions
// to, which can't be had): a small HTTP server on a free port of "localhost". start() gives its address
// in the setting "stats.url" (a system property), which StatsManager posts to instead of the resource's
// address. It takes a form post of "encrypted_string" from a device that names itself in its basic
// authorization (its open udid as the user), decrypts the payload with that device's key (AES-CBC, the
// SHA-256 of the udid's first ten characters, as StatsManager encrypts it), and keeps the sessions it
// holds per device; it logs each upload it keeps. A post it cannot read is refused (400), one with no
// device is unauthorized (401).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StatsServerStandIn {
    public static final String SETTING = "stats.url";

    private final Map<String, List<JSONObject>> sessions = new LinkedHashMap<>();
    private HttpServer server;

    public StatsServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/sessions", this::handle);
        server.start();
        System.setProperty(SETTING, "http://localhost:" + server.getAddress().getPort() + "/sessions");
        return this;
    }

    public void stop() {
        System.clearProperty(SETTING);
        if (server != null) server.stop(0);
    }

    /** The sessions kept for the device with that udid, in the order they came. */
    public synchronized List<JSONObject> sessions(String udid) {
        return new ArrayList<>(sessions.getOrDefault(udid, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String udid = auth == null || !auth.startsWith("Basic ") ? ""
                    : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
            String form = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceFirst("^\\?", "");
            String encrypted = null;
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("encrypted_string")) encrypted = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 405;
                answer = "{\"error\":\"post sessions\"}";
            } else if (udid.length() < 10) {
                status = 401;
                answer = "{\"error\":\"no device\"}";
            } else if (encrypted == null) {
                status = 400;
                answer = "{\"error\":\"no encrypted_string\"}";
            } else {
                int kept = keep(udid, decrypt(udid, encrypted));
                status = 200;
                answer = new JSONObject().put("sessions", kept).toString();
            }
        } catch (Exception unreadable) {
            status = 400;
            answer = "{\"error\":\"unreadable payload\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject decrypt(String udid, String encrypted) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(udid.substring(0, 10).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8));
    }

    /** Keeps the payload's sessions for the device; how many it has now. */
    private synchronized int keep(String udid, JSONObject payload) throws Exception {
        JSONArray got = payload.getJSONArray("sessions");
        List<JSONObject> kept = sessions.computeIfAbsent(udid, u -> new ArrayList<>());
        for (int i = 0; i < got.length(); i++) {
            JSONObject session = got.getJSONObject(i);
            kept.add(session);
            System.out.println("the stats server keeps a session of device " + udid + ": " + summary(session));
        }
        return kept.size();
    }

    /** The session's fields, a list by its length. */
    private static String summary(JSONObject session) {
        StringBuilder out = new StringBuilder();
        for (Iterator<String> keys = session.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = session.opt(key);
            out.append(out.length() == 0 ? "" : ", ").append(key).append(' ')
                    .append(value instanceof JSONArray ? ((JSONArray) value).length() : value);
        }
        return out.toString();
    }
}
