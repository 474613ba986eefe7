// Stand-in for the ticketing SDK's back end (the vendor's broker and payment service, which can't
// be had): a small HTTPS server on this machine, on a free port of "localhost", that keeps its state
// in memory and computes every answer from the requests it gets. The SDK reaches it through the
// host of its configuration file ("hostname": "localhost:<port>") or of the system property
// justride.hostname, which names it over the app's own configuration asset; start() makes the JVM
// trust the server's own certificate. It serves device install/login, account login, ticket sync
// (taking the device's activations), account history, saved cards, card purchases and refunds of a
// purchase's unused tickets; purchases are declined unless the test itself accepts payments. What it
// holds is data, in tickets.txt beside it: the brand's products with their prices, and a sample
// account with its saved card and past purchases.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

/**
 * Keeps every device, session, account, ticket and history entry in memory, filled from
 * tickets.txt and from the requests it gets, so everything starts over with each new instance and
 * nothing reaches a real payment processor. Any request other than device install or login needs a
 * bearer token from one of those two calls. Signing in to an account then ties that token to the
 * account, and the ticket, refund, history and card answers read that account's entries.
 */
public class TicketingBrokerStandIn {

    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Map<String, String> devicePasswords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> sessionAccounts = new HashMap<>();
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> tickets = new HashMap<>();
    private final Map<String, List<JSONObject>> history = new HashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONArray> cards = new HashMap<>();
    private boolean paymentsAccepted;
    private int nextId = 1;
    private HttpsServer server;

    /** Reads the data file (tickets.txt): one product, account, card or past purchase a line, fields separated by '|'. */
    public TicketingBrokerStandIn() {
        // The products, accounts, saved cards and past purchases come only from the bundled data
        // file; past purchases are dated by the day counts in that file, measured back from the
        // moment the instance is built. A missing or malformed file stops construction with an
        // IllegalStateException.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                TicketingBrokerStandIn.class.getResourceAsStream("tickets.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                switch (line.isBlank() || line.startsWith("#") ? "" : f[0]) {
                    case "product":
                        addProduct(f[1], Integer.parseInt(f[2]), f[3], f[4], Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]));
                        break;
                    case "account":
                        accounts.put(f[1], f[2]);
                        break;
                    case "card":
                        cards.computeIfAbsent(f[1], k -> new JSONArray()).put(new JSONObject().put("id", f[2]).put("cardType", f[3])
                                .put("lastFourDigits", f[4]).put("expiryDate", f[5]).put("cardholderName", f[6]));
                        break;
                    case "purchase":
                        JSONObject item = new JSONObject().put("productId", Integer.parseInt(f[3])).put("quantity", Integer.parseInt(f[4]));
                        issue(f[1], System.currentTimeMillis() - Long.parseLong(f[2]) * DAY_MS, "order-" + nextId++,
                                new JSONArray().put(item), Integer.parseInt(f[5]), null);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("tickets.txt", e);
        }
    }

    /** A product sold under a selection key (the brand's zone), valid for some days from its purchase. */
    private void addProduct(String selectionKey, int id, String name, String currencyCode, int amount, int fee, int validDays)
            throws JSONException {
        products.put(selectionKey + "#" + id, new JSONObject().put("id", id).put("name", name).put("fareType", "Adult")
                .put("accountRequired", true).put("maxQuantity", 10)
                .put("price", new JSONObject().put("currencyCode", currencyCode).put("amount", amount))
                .put("transactionFee", fee).put("availableViaStationIds", new JSONArray())
                .put("ticketSymbols", new JSONArray()).put("transportModes", new JSONArray()).put("validDays", validDays));
    }

    private JSONObject product(int id) {
        for (JSONObject product : products.values()) {
            if (product.optInt("id") == id) return product;
        }
        return null;
    }

    /** Card payments succeed only after the test's own call; until then they are declined. */
    public synchronized void acceptPayments(boolean accepted) {
        paymentsAccepted = accepted;
    }

    /**
     * Starts on a free port and makes this JVM trust the server's certificate.
     *
     * @return the host to put in the SDK configuration, "localhost:port"
     */
    public String start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        certificate.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        certificate.setIssuerDN(new X500Principal("CN=localhost"));
        certificate.setSubjectDN(new X500Principal("CN=localhost"));
        certificate.setNotBefore(new Date(System.currentTimeMillis() - DAY_MS));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + DAY_MS));
        certificate.setPublicKey(keyPair.getPublic());
        certificate.setSignatureAlgorithm("SHA256WithRSAEncryption");
        certificate.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
        X509Certificate cert = certificate.generate(keyPair.getPrivate());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("broker", keyPair.getPrivate(), STORE_PASSWORD, new Certificate[]{cert});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("broker", cert);
        File trustFile = File.createTempFile("broker-trust", ".p12");
        trustFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trusted.store(out, STORE_PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
            }
            String text = body.toString("UTF-8");
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Object[] answer = answer(path, request, token);
            byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // The client has gone.
            }
        } finally {
            exchange.close();
        }
    }

    private static Object[] ok(Object body) {
        return new Object[]{200, body};
    }

    private static Object[] error(int status, String domain, int code, String message) throws JSONException {
        return new Object[]{status, new JSONObject().put("errorDomain", domain).put("errorCode", code).put("errorMessage", message)};
    }

    private synchronized Object[] answer(String path, JSONObject request, String token) throws JSONException {
        if (path.equals("/broker/device/install") || path.equals("/broker/device/login")) {
            String appId = request.optString("appId", null);
            String password = request.optString("password");
            if (appId == null) {
                appId = "device-" + nextId++;
                devicePasswords.put(appId, password);
            } else if (!password.equals(devicePasswords.get(appId))) {
                return error(401, "device", 401, "Unknown device");
            }
            String session = "session-" + nextId++;
            sessions.put(session, appId);
            return ok(new JSONObject().put("appId", appId).put("header",
                    new JSONObject().put("sessionToken", session).put("sessionTokenExpiry", System.currentTimeMillis() + DAY_MS)));
        }
        boolean forc = path.startsWith("/edge/forc/");
        if (!forc && !path.startsWith("/broker/")) {
            return error(404, "broker", 404, "No endpoint " + path);
        }
        if (token == null || !sessions.containsKey(token)) {
            return error(401, "session", 401, "No session");
        }
        String account = sessionAccounts.get(token);
        switch (path) {
            case "/broker/account/login": {
                String username = request.optString("username");
                boolean known = request.optString("password").equals(accounts.get(username));
                if (known) {
                    sessionAccounts.put(token, username);
                }
                return ok(new JSONObject().put("loginResult", known ? "SUCCESS" : "INVALID_CREDENTIALS")
                        .put("userAccount", known ? new JSONObject().put("username", username)
                                .put("accountId", username).put("emailAddress", username) : JSONObject.NULL));
            }
            case "/broker/account/logout":
                sessionAccounts.remove(token);
                return ok(new JSONObject());
            case "/broker/ticket/sync": {
                // The device's activations reach the broker with the sync: each activation start it has not seen counts one.
                JSONArray sent = request.optJSONObject("body") != null ? request.getJSONObject("body").optJSONArray("ticketSyncData") : null;
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    JSONArray starts = sent.getJSONObject(i).optJSONArray("activationStarts");
                    for (JSONObject ticket : account == null ? new ArrayList<JSONObject>() : tickets.getOrDefault(account, new ArrayList<>())) {
                        JSONObject details = ticket.getJSONObject("activationDetails");
                        for (int j = 0; ticket.getString("id").equals(sent.getJSONObject(i).optString("ticketId")) && starts != null && j < starts.length(); j++) {
                            if (starts.getLong(j) > details.optLong("activationStartTimestamp", 0)) {
                                details.put("activationStartTimestamp", starts.getLong(j)).put("activations", details.getInt("activations") + 1);
                            }
                        }
                    }
                }
                return ok(new JSONObject()
                        .put("header", new JSONObject().put("sessionToken", token))
                        .put("body", new JSONObject().put("ticketList", syncedTickets(account)).put("ticketToDeletedIds", new JSONArray())));
            }
            case "/broker/product/lookup": {
                JSONArray keys = request.optJSONArray("selectionKeys");
                JSONArray found = new JSONArray();
                for (Map.Entry<String, JSONObject> entry : products.entrySet()) {
                    for (int i = 0; keys != null && i < keys.length(); i++) {
                        if (entry.getKey().startsWith(keys.getString(i) + "#")) {
                            found.put(entry.getValue());
                        }
                    }
                }
                return ok(new JSONObject().put("products", found));
            }
            case "/broker/fee/calculate":
                return ok(new JSONObject().put("fee", fee(request)));
            case "/broker/ticket/refund/preview":
            case "/broker/ticket/refund": {
                List<JSONObject> group = new ArrayList<>();
                JSONObject paid = null;
                int refund = 0;
                for (JSONObject ticket : account == null ? new ArrayList<JSONObject>() : tickets.getOrDefault(account, new ArrayList<>())) {
                    JSONObject details = ticket.getJSONObject("activationDetails");
                    if (ticket.optString("groupId").equals(request.optString("groupId")) && ticket.getString("state").equals("LIVE")
                            && details.getInt("activations") == 0 && ticket.getJSONObject("validityPeriod").getLong("validToTimestamp") > System.currentTimeMillis()) {
                        group.add(ticket);
                        paid = ticket.getJSONObject("price");
                        refund += paid.getInt("amount");
                    }
                }
                if (group.isEmpty()) {
                    return error(404, "TicketManagement", 404, "No refundable tickets in group " + request.optString("groupId"));
                }
                JSONObject amount = new JSONObject().put("currencyCode", paid.getString("currencyCode")).put("amount", refund);
                JSONArray ids = new JSONArray(), refunded = new JSONArray(), refundTickets = new JSONArray(), names = new JSONArray();
                for (JSONObject ticket : group) {
                    ids.put(ticket.getString("id"));
                    names.put(ticket.getString("productName"));
                    refundTickets.put(new JSONObject().put("id", ticket.getString("id")).put("refundable", true));
                }
                if (path.endsWith("/preview")) {
                    return ok(new JSONObject().put("refundDetails", new JSONObject().put("purchaseId", request.getString("groupId"))
                            .put("purchasePrice", amount).put("refundAmount", amount).put("isFullRefunded", true).put("userId", account)
                            .put("refundGroups", new JSONArray().put(new JSONObject().put("groupId", request.getString("groupId"))
                                    .put("tickets", refundTickets).put("purchasePrice", amount).put("refundableValue", amount)))
                            .put("adjustments", new JSONArray())));
                }
                // The refund goes through only for the amount the preview gave.
                if (request.optJSONObject("expectedRefund") == null || request.getJSONObject("expectedRefund").getInt("amount") != refund) {
                    return error(400, "TicketManagement", 400, "Invalid refund amount");
                }
                for (JSONObject ticket : group) {
                    ticket.put("state", "REFUNDED");
                    refunded.put(new JSONObject().put("ticketId", ticket.getString("id")).put("data", ticket.toString())
                            .put("activationDetails", ticket.get("activationDetails")));
                }
                history.computeIfAbsent(account, k -> new ArrayList<>()).add(new JSONObject().put("id", "refund-" + nextId++)
                        .put("type", "REFUND").put("date", System.currentTimeMillis()).put("amount", amount).put("ticketIds", ids).put("products", names));
                return ok(new JSONObject().put("refundedAmount", amount).put("ticketsRefunded", refunded));
            }
            case "/broker/account/history":
                if (account == null || !account.equals(request.optString("accountId"))) {
                    return error(403, "account", 403, "Not signed in as this account");
                }
                return ok(historyPage(account, request));
            default:
                if (forc && path.startsWith("/edge/forc/payment-instruments/")) {
                    // Cards are the one way to pay here.
                    return ok(new JSONObject().put("items", new JSONArray().put(new JSONObject()
                            .put("type", "CARD").put("ableToSave", false).put("supports3ds", false)
                            .put("items", new JSONArray()).put("cards", new JSONArray()).put("providers", new JSONArray())
                            .put("networks", new JSONArray().put("VISA").put("MASTERCARD")).put("methods", new JSONArray().put("CARD")))));
                }
                if (forc && path.startsWith("/edge/forc/tokenized-cards/")) {
                    // The account's saved cards.
                    return ok(new JSONObject().put("items", new JSONArray().put(new JSONObject().put("type", "CARD")
                            .put("cards", account == null ? new JSONArray() : cards.getOrDefault(account, new JSONArray())))));
                }
                if (forc && path.startsWith("/edge/forc/v1/purchase/")) {
                    return purchase(account, request);
                }
                return error(404, "broker", 404, "No endpoint " + path);
        }
    }

    /** The order's fee: the transaction fee of each product bought, times its quantity. */
    private JSONObject fee(JSONObject request) throws JSONException {
        int total = 0;
        String currency = "CAD";
        JSONArray lineItems = request.optJSONArray("lineItems");
        for (int i = 0; lineItems != null && i < lineItems.length(); i++) {
            JSONObject item = lineItems.getJSONObject(i);
            for (JSONObject product : products.values()) {
                if (product.getInt("id") == item.optInt("productId", -1)) {
                    total += product.optInt("transactionFee") * item.optInt("quantity", 1);
                    currency = product.getJSONObject("price").getString("currencyCode");
                }
            }
        }
        return new JSONObject().put("currencyCode", currency).put("amount", total);
    }

    private JSONArray syncedTickets(String account) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject ticket : account == null ? new ArrayList<JSONObject>() : tickets.getOrDefault(account, new ArrayList<>())) {
            list.put(new JSONObject().put("ticketId", ticket.getString("id")).put("data", ticket.toString())
                    .put("activationDetails", ticket.get("activationDetails")));
        }
        return list;
    }

    /** Newest first; resultCount per page, the cursor is the index of the next entry. */
    private JSONObject historyPage(String account, JSONObject request) throws JSONException {
        List<JSONObject> all = history.getOrDefault(account, new ArrayList<>());
        long min = request.optLong("minimumDate", Long.MIN_VALUE);
        long max = request.optLong("maximumDate", Long.MAX_VALUE);
        List<JSONObject> window = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            long date = all.get(i).getLong("date");
            if (date >= min && date <= max) {
                window.add(all.get(i));
            }
        }
        int start = request.has("cursor") ? Integer.parseInt(request.getString("cursor")) : 0;
        int count = request.optInt("resultCount", 20);
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(window.size(), start + count); i++) {
            items.put(window.get(i));
        }
        return new JSONObject().put("items", items)
                .put("cursor", start + count < window.size() ? String.valueOf(start + count) : JSONObject.NULL);
    }

    /** Issues one ticket per unit of each line item, when payment is accepted. */
    private Object[] purchase(String account, JSONObject request) throws JSONException {
        // Whether a purchase goes through depends only on the test's flag: no card is checked or
        // charged, and a decline still comes back with status 200 and an "error" field. When the
        // flag is set, tickets are issued for whatever line items and amount the request names.
        if (!paymentsAccepted) {
            return ok(new JSONObject().put("error", "DECLINED"));
        }
        String owner = account != null ? account : request.optString("accountId", null);
        JSONArray ids = issue(owner, System.currentTimeMillis(), request.optString("requestReference", "order-" + nextId++),
                request.optJSONArray("lineItems"), 0, request.getJSONObject("amount"));
        return ok(new JSONObject().put("ticketIds", ids));
    }

    /**
     * The owner's tickets of an order bought at that time (each line item's product, one ticket a unit, used as many
     * times as given, valid for the product's days) and its history entry: the amount paid, else the products' prices
     * and fees.
     */
    private JSONArray issue(String owner, long bought, String order, JSONArray lineItems, int used, JSONObject paid) throws JSONException {
        JSONArray ids = new JSONArray(), names = new JSONArray();
        int total = 0;
        String currency = "CAD";
        for (int i = 0; lineItems != null && i < lineItems.length(); i++) {
            JSONObject item = lineItems.getJSONObject(i);
            JSONObject known = product(item.optInt("productId", -1));
            JSONObject product = known != null ? known : item.optJSONObject("product") != null ? item.getJSONObject("product") : item;
            JSONObject price = product.optJSONObject("price") != null ? product.getJSONObject("price") : paid;
            long validTo = bought + product.optInt("validDays", 30) * DAY_MS;
            for (int q = 0; q < item.optInt("quantity", 1); q++) {
                String id = "ticket-" + nextId++;
                JSONObject activation = new JSONObject().put("activations", used).put("maxActivations", 1).put("implicitActivation", false);
                if (used > 0) activation.put("activationStartTimestamp", bought);
                JSONObject ticket = new JSONObject()
                        .put("id", id)
                        .put("productName", product.optString("displayName", product.optString("name", "Ticket")))
                        .put("fareType", product.optString("fareType", "Adult"))
                        .put("price", price)
                        .put("purchasedTimestamp", bought)
                        .put("state", "LIVE")
                        .put("groupId", order)
                        .put("validityPeriod", new JSONObject().put("validFromTimestamp", bought).put("validToTimestamp", validTo))
                        .put("activationDetails", activation)
                        .put("usagePeriod", new JSONObject().put("durationMs", 2 * 60 * 60 * 1000L))
                        .put("payloads", new JSONArray().put(new JSONObject().put("name", "main")
                                .put("payload", Base64.getEncoder().encodeToString((id + "|" + owner).getBytes(StandardCharsets.UTF_8)))
                                .put("encodingType", "FLEXI").put("encodingFormat", "BINARY").put("symbology", "AZTEC")
                                .put("primary", true).put("dynamic", true)));
                tickets.computeIfAbsent(owner, k -> new ArrayList<>()).add(ticket);
                ids.put(id);
                names.put(ticket.getString("productName"));
                total += price.getInt("amount") + product.optInt("transactionFee");
                currency = price.getString("currencyCode");
            }
        }
        history.computeIfAbsent(owner, k -> new ArrayList<>()).add(new JSONObject()
                .put("id", order).put("type", "PURCHASE").put("date", bought)
                .put("amount", paid != null ? paid : new JSONObject().put("currencyCode", currency).put("amount", total))
                .put("ticketIds", ids).put("products", names));
        return ids;
    }
}
