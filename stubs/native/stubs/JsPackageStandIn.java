package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for an operator's JS package, outside code that runs in JsPackageInstance's web view
 * (Robolectric's web view runs no script). Once the web view loads the package's path, the package
 * plays its part of the conversation through the app's own bridge, the page's "Android" object
 * (postAction, postMessage, postError, sendNotification), and takes the scripts the app evaluates
 * in the page (Api.execute(reply), a reply matched to its request by request_guid). Its page is
 * lines of text, fields and buttons; the user's choices on it (choose: "<field>=<value>" fills a
 * field, "<button>" taps it) drive it. One subclass per operator's package, named in PACKAGES by the
 * system's slug; ShadowJsPackageInstance hands out the paths of these packages only.
 */
public abstract class JsPackageStandIn {
    /** The operators' packages, by the slug of their sharing system. */
    private static final Map<String, Supplier<JsPackageStandIn>> PACKAGES = Map.of(
            "velo-partage", BikeSharePackage::new);

    private static final Map<WebView, JsPackageStandIn> running = new WeakHashMap<>();

    private WebView page;
    private Uri url;
    private int nextRequest;
    private final Map<String, Consumer<JSONObject>> awaiting = new HashMap<>();
    private final List<String> lines = new ArrayList<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, Runnable> buttons = new LinkedHashMap<>();

    /** Whether the core holds a package for the system of this slug. */
    static boolean has(String slug) {
        return PACKAGES.containsKey(slug);
    }

    /** Where the core keeps the package of this slug: in its documents. */
    static String path(String slug) {
        return Uri.fromFile(new File(ShadowTransitLib.docsPath(), "packages/" + slug + "/index.html")).toString();
    }

    /** The web view loaded url: a package's path starts its package, which runs as a page would once loaded; a script goes to its page's package. */
    static void loaded(WebView view, String url) {
        if (url.startsWith("javascript:")) {
            JsPackageStandIn p = running.get(view);
            if (p != null) p.evaluate(url.substring("javascript:".length()));
            return;
        }
        for (Entry<String, Supplier<JsPackageStandIn>> e : PACKAGES.entrySet()) {
            if (url.startsWith(path(e.getKey()))) {
                JsPackageStandIn p = e.getValue().get();
                p.page = view;
                p.url = Uri.parse(url);
                running.put(view, p);
                new Handler(Looper.getMainLooper()).post(p::load);
                return;
            }
        }
    }

    /** The web view is destroyed: its package runs no more. */
    static void closed(WebView view) {
        running.remove(view);
    }

    /** The user's choice on the package's page the web view shows: false when the page offers no such thing. */
    public static boolean choose(WebView view, String choice) {
        JsPackageStandIn p = running.get(view);
        if (p == null) return false;
        int eq = choice.indexOf('=');
        if (eq > 0 && p.fields.containsKey(choice.substring(0, eq))) {
            p.fields.put(choice.substring(0, eq), choice.substring(eq + 1));
            return true;
        }
        Runnable button = p.buttons.get(choice);
        if (button == null) return false;
        button.run();
        return true;
    }

    /** What the package's page in the web view shows, one part a line ("Name: [sam]", "[Sign in]"); null for another page. */
    public static String shown(WebView view) {
        JsPackageStandIn p = running.get(view);
        if (p == null) return null;
        List<String> out = new ArrayList<>(p.lines);
        for (Entry<String, String> f : p.fields.entrySet()) out.add(f.getKey() + ": [" + f.getValue() + "]");
        for (String b : p.buttons.keySet()) out.add("[" + b + "]");
        return String.join("\n", out);
    }

    /** What the package does once its page is loaded. */
    protected abstract void load();

    /** A parameter of the package's path: what the app asked of it ("action", "station_id"...). */
    protected String query(String name) {
        return url.getQueryParameter(name);
    }

    /** Shows a new page: these lines; its fields and buttons follow. */
    protected void show(String... text) {
        lines.clear();
        fields.clear();
        buttons.clear();
        for (String line : text) if (line != null) lines.add(line);
    }

    protected void field(String label) {
        fields.put(label, "");
    }

    /** What the user entered in the field. */
    protected String entered(String label) {
        return fields.get(label);
    }

    protected void button(String text, Runnable tapped) {
        buttons.put(text, tapped);
    }

    /** Posts an action to the app (postAction); a reply, if asked for, comes with the script the app evaluates. */
    protected void action(String id, JSONObject params, Consumer<JSONObject> reply) {
        JSONObject a = new JSONObject();
        try {
            a.put("id", id).putOpt("params", params);
            if (reply != null) {
                String guid = "r" + ++nextRequest;
                awaiting.put(guid, reply);
                a.put("request_guid", guid);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        bridge("postAction", a.toString());
    }

    /** An action whose arguments are strings (set-background-color's colour). */
    protected void action(String id, String... args) {
        try {
            bridge("postAction", new JSONObject().put("id", id).put("args", new JSONArray(args)).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A message, error or notification to the core: postMessage, postError, sendNotification. */
    protected void bridge(String method, String text) {
        Object android = shadowOf(page).getJavascriptInterface("Android");
        ReflectionHelpers.callInstanceMethod(android, method, ClassParameter.from(String.class, text));
    }

    /** A script the app evaluates in the page: the package's Api.execute takes the replies to its requests. */
    private void evaluate(String script) {
        if (!script.startsWith("Api.execute(") || !script.endsWith(");")) return;
        try {
            JSONObject reply = new JSONObject(script.substring("Api.execute(".length(), script.length() - 2));
            Consumer<JSONObject> to = awaiting.remove(reply.optString("request_guid"));
            if (to != null) to.accept(reply);
        } catch (JSONException notAReply) {
            // another script the package doesn't know: the page's script would ignore it too
        }
    }
}
