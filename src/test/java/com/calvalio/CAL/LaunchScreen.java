package com.calvalio.CAL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.service.RidingModeService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a check: the host's part of "start the program", run by Launch. Starts the manifest's
 * launcher activity (or the one the given intent resolves to) with the manifest's Application,
 * lets the main looper run, prints the view tree and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp", shadows = LaunchScreen.Relaunch.class) // a phone's screen
public class LaunchScreen {
    /**
     * The system's relaunch of the activity on top (a theme change recreates it): once for all the recreates asked of it
     * before that, its state saved and given to a new one made from its intent. One that is covered would be relaunched
     * only when it shows again, which the start never does. (Robolectric's own runs each ask, and waits for a frame
     * that the paused clock never brings.)
     */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class Relaunch extends org.robolectric.shadows.ShadowActivity {
        private boolean asked;

        @org.robolectric.annotation.Implementation
        @Override
        protected void recreate() {
            org.robolectric.android.controller.ActivityController<? extends Activity> old = held.get(held.size() - 1);
            if (asked || old.get() != realActivity) return;
            asked = true;
            new android.os.Handler(Looper.getMainLooper()).post(() -> {
                android.os.Bundle state = new android.os.Bundle();
                old.pause().stop().saveInstanceState(state).destroy();
                held.set(held.indexOf(old), Robolectric.buildActivity(realActivity.getClass(), realActivity.getIntent()).setup(state));
            });
        }
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames come as the clock moves, as a display's do: a looping animation doesn't hold the looper
        rideHail = Boolean.getBoolean("launch.rideshare") ? new stubs.RideshareProviderStandIn() : null;
        if (rideHail != null) rideHail.start(); // a ride-hail provider on this machine
        if (Boolean.getBoolean("launch.tickets")) System.setProperty("justride.hostname", new stubs.TicketingBrokerStandIn().start()); // the ticketing back end on this machine
        if (Boolean.getBoolean("launch.stats")) new stubs.StatsServerStandIn().start(); // the stats server on this machine
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true); // the system's alarms ring as the clock runs
        // what the outside store holds before the app runs: {"collection/document": {"field": value, ...}, ...}
        org.json.JSONObject store = new org.json.JSONObject(System.getProperty("launch.firestore", "{}"));
        for (java.util.Iterator<String> docs = store.keys(); docs.hasNext(); ) {
            String path = docs.next();
            java.util.Map<String, Object> fields = new java.util.HashMap<>();
            for (java.util.Iterator<String> f = store.getJSONObject(path).keys(); f.hasNext(); ) {
                String name = f.next();
                fields.put(name, store.getJSONObject(path).get(name));
            }
            com.google.firebase.firestore.FirebaseFirestore.getInstance().collection(path.substring(0, path.indexOf('/')))
                    .document(path.substring(path.indexOf('/') + 1)).set(fields, com.google.firebase.firestore.SetOptions.merge());
        }
        String at = System.getProperty("launch.location", "");
        if (!at.isEmpty()) locate(at); // the user allowed location and the device stands at lat,lng
        com.calvalio.droid.JobTests.online(); // the device has a connected network with internet
        // the system's part for GO's service: it answers the app's binding, and gets the starts the app sends it
        riding = com.calvalio.droid.JobTests.bindGo();
        services.put(RidingModeService.class.getName(), riding);
        String arg = System.getProperty("launch.intent", "");
        Intent intent;
        if (arg.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else if (arg.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) { // the user adds a widget to the home screen (-Dlaunch.widget: nearby, eta, small)
            intent = addWidget(System.getProperty("launch.widget", ""));
            if (intent == null) { // no configuration screen: the home screen shows the widget
                showWidget();
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        }
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            System.out.println("cannot start yet: no activity in the manifest answers " + intent);
            return;
        }
        String cls = found.get(0).activityInfo.targetActivity != null ? found.get(0).activityInfo.targetActivity : found.get(0).activityInfo.name;
        System.out.println("starting " + cls + " for " + intent);
        Class<? extends Activity> c = Class.forName(cls).asSubclass(Activity.class);
        open(c, new Intent(intent).setClassName(app, cls));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity a = follow();
        if (!System.getProperty("launch.push", "").isEmpty()) { // a push message, delivered as the messaging service delivers one
            System.out.println("push " + System.getProperty("launch.push"));
            app.sendOrderedBroadcast(stubs.ShadowNotificationLoader.push(app.getPackageName(), new org.json.JSONObject(System.getProperty("launch.push"))), null);
            settle();
        }
        // the user's taps, in order (see tap): after each the app runs, the system answers what it asks and opens what it starts
        for (String tap : System.getProperty("launch.tap", "").split(";")) {
            if (tap.isEmpty()) continue;
            System.out.println("tap " + tap);
            if (!tap(a, tap)) { System.out.println("nothing to tap: " + tap); break; }
            settle();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            if (asked != null && asked != answered) { // the system's permission dialog: the user allows
                answered = asked;
                System.out.println("it asks for " + String.join(", ", asked.requestedPermissions) + ": allowed");
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                settle();
            }
            a = follow();
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) { // the shade
            System.out.println("notification \"" + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + "\": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        if (widget != 0 && (a.isFinishing() || !a.getComponentName().equals(configure))) { // back on the home screen, the added widget shows
            showWidget();
            return;
        }
        // what the outside store holds of the user's favourites (the core syncs them there)
        for (com.google.firebase.firestore.DocumentSnapshot d : com.google.firebase.firestore.FirebaseFirestore.getInstance().collection(stubs.ShadowTransitLib.favoritesPath())
                .get(com.google.firebase.firestore.Source.CACHE).getResult().getDocuments()) System.out.println("firestore " + stubs.ShadowTransitLib.favoritesPath() + "/" + d.getId() + ": " + d.getData());
        analytics.AnalyticsClient sent = analytics.AnalyticsClient.getInstance(); // what the app sent to analytics: its events in order, then the user's properties
        synchronized (sent) {
            for (Object[] e : sent.events) System.out.println("analytics event \"" + e[0] + "\": " + e[1]);
            for (java.util.Iterator<String> k = sent.userProperties.keys(); k.hasNext(); ) {
                String p = k.next();
                System.out.println("analytics user property \"" + p + "\": " + sent.userProperties.opt(p));
            }
        }
        View root = window(a);
        System.out.println((root == a.getWindow().getDecorView() ? "screen of " : "dialog over ") + a.getClass().getName() + ", " + root.getWidth() + "x" + root.getHeight() + ":");
        dump(root, "  ");
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // the window drawn as a device draws it: each view into its own display list (robolectric.pixelCopyRenderMode=hardware)
        android.view.Window shown = root == a.getWindow().getDecorView() ? a.getWindow() : org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow();
        android.view.PixelCopy.request(shown, bmp, result -> { if (result != android.view.PixelCopy.SUCCESS) System.out.println("screenshot not copied: " + result); }, new android.os.Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File out = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
        if (rideHail != null) for (String mail : rideHail.mail()) System.out.println("e-mail from the ride-hail provider: " + mail);
    }

    private static stubs.RideshareProviderStandIn rideHail; // the ride-hail provider's stand-in, when the run has one
    private static int widget; // the widget the user added last (ids count from 1), 0 for none
    private static ComponentName configure; // its configuration screen, null for none

    /**
     * The home screen adds a widget of the first provider
     * (by class name) whose name holds kind, as a launcher does: it reads the provider's
     * AppWidgetProviderInfo from the manifest's meta-data, binds a new id with the size it gives the widget (the minimum size asked
     * for, up to the cells that takes on a home screen of 4 columns of square cells), and shows the initial layout; the system sends
     * the provider its enable. A provider with a configuration screen is then left to it: the intent that opens it with the id is
     * returned. Otherwise the system sends the first update, and null is returned.
     */
    private static Intent addWidget(String kind) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        List<ResolveInfo> providers = app.getPackageManager().queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), android.content.pm.PackageManager.GET_META_DATA);
        providers.sort(java.util.Comparator.comparing(r -> r.activityInfo.name));
        for (ResolveInfo r : providers) {
            if (!r.activityInfo.name.toLowerCase(java.util.Locale.ROOT).contains(kind.toLowerCase(java.util.Locale.ROOT))) continue;
            android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
            info.provider = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            try (android.content.res.XmlResourceParser xml = r.activityInfo.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
                while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
                java.util.function.IntFunction<android.content.res.TypedArray> attr = id -> app.getResources().obtainAttributes(xml, new int[] {id});
                info.minWidth = attr.apply(android.R.attr.minWidth).getDimensionPixelSize(0, 0);
                info.minHeight = attr.apply(android.R.attr.minHeight).getDimensionPixelSize(0, 0);
                info.initialLayout = attr.apply(android.R.attr.initialLayout).getResourceId(0, 0);
                String screen = attr.apply(android.R.attr.configure).getString(0);
                info.configure = screen == null ? null : new ComponentName(app.getPackageName(), screen);
            }
            float dp = app.getResources().getDisplayMetrics().density;
            int w = Math.round(info.minWidth / dp), h = Math.round(info.minHeight / dp), cell = app.getResources().getConfiguration().screenWidthDp / 4;
            android.os.Bundle size = new android.os.Bundle();
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, Math.min(4, (w + 99) / 70) * cell); // Android's cells for a minimum size: (n * 70 - 30) dp
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, (h + 99) / 70 * cell);
            shadowOf(widgets).addInstalledProvider(info);
            shadowOf(widgets).setAllowedToBindAppWidgets(true); // the user lets the home screen place it
            if (widget == 0) com.calvalio.droid.JobTests.deliverWidgetBroadcastsByName();
            widgets.bindAppWidgetIdIfAllowed(++widget, info.provider, size);
            widgets.updateAppWidget(widget, new android.widget.RemoteViews(app.getPackageName(), info.initialLayout)); // what the home screen shows until the app draws
            configure = info.configure;
            System.out.println("the home screen adds widget " + info.provider.getShortClassName() + " #" + widget + ", " + size.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
                    + "x" + size.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) + " dp" + (configure != null ? ", and opens its configuration screen" : ""));
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(info.provider));
            if (configure != null) return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
            return null;
        }
        System.out.println("cannot start yet: the manifest declares no widget provider named " + kind);
        return null;
    }

    /** The home screen once the widget is placed: the services the app started and the jobs it scheduled run as the system runs them (each job once, as its time comes), then the widget is printed and drawn. */
    private static void showWidget() throws Exception {
        if (widget == 0) return;
        settle();
        for (android.app.job.JobInfo job : com.calvalio.droid.JobTests.runPendingJobs(services)) System.out.println("its job " + job.getId() + " runs: " + job.getService().getShortClassName());
        settle();
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        View v = shadowOf(widgets).getViewFor(widget);
        float dp = v.getResources().getDisplayMetrics().density;
        int w = Math.round(widgets.getAppWidgetOptions(widget).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * dp), h = Math.round(widgets.getAppWidgetOptions(widget).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * dp);
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        System.out.println("widget #" + widget + " on the home screen, " + w + "x" + h + " px:");
        dump(v, "  ");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bmp)); // as its host draws it into the home screen
        File out = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }

    /** The activities the system holds, the one on top last. */
    private static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> held = new java.util.ArrayList<>();

    /** Starts the activity, shown on top; the one it covers is paused and stopped. */
    private static void open(Class<? extends Activity> c, Intent intent) {
        if (!held.isEmpty()) held.get(held.size() - 1).pause().stop();
        held.add(Robolectric.buildActivity(c, intent).setup());
        held.get(held.size() - 1).get().onEnterAnimationComplete(); // the window manager's call once the enter transition ends
    }

    /**
     * Follows the activities it starts (splash -> main screen), as the system would; what another app opens is printed.
     * Returns the activity on top as it is now (a theme change recreates it); those that finished are destroyed.
     */
    private static Activity follow() throws Exception {
        for (int hop = 0; hop < 5; hop++) {
            Activity a = held.get(held.size() - 1).get();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null && a.isFinishing() && held.size() > 1) { // it finished: the one under it shows again, given the result it set
                org.robolectric.android.controller.ActivityController<? extends Activity> back = held.get(held.size() - 2);
                System.out.println("it goes back to " + back.get().getClass().getName());
                try {
                    if (shadowOf(a).getResultIntent() != null) shadowOf(back.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                } catch (NullPointerException notAsked) { // started without asking for a result (a widget's configuration, by the home screen): it goes nowhere
                }
                held.remove(held.size() - 1).pause().stop().destroy();
                back.restart().resume();
                settle();
                continue;
            }
            if (next == null) break;
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) continue; // the permission dialog, answered after the tap
            ComponentName to = next.getComponent() != null ? next.getComponent() : next.resolveActivity(a.getPackageManager());
            if (to == null || !to.getPackageName().equals(a.getPackageName())) {
                System.out.println("it opens outside: " + outside(next));
                continue;
            }
            next.setComponent(to);
            android.content.pm.ActivityInfo info = next.resolveActivityInfo(a.getPackageManager(), 0);
            boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info != null && info.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
            if (singleTop && a.getClass().getName().equals(to.getClassName())) { // on top already: it gets the intent
                System.out.println("it brings " + to.getClassName() + " a new intent");
                held.get(held.size() - 1).pause().newIntent(next).resume();
            } else {
                System.out.println("it starts " + to.getClassName());
                open(Class.forName(to.getClassName()).asSubclass(Activity.class), next);
            }
            settle();
        }
        for (org.robolectric.android.controller.ActivityController<? extends Activity> ended : new java.util.ArrayList<>(held)) {
            if (ended.get().isFinishing() && ended != held.get(held.size() - 1)) held.remove(ended.destroy()); // stopped when covered
        }
        return held.get(held.size() - 1).get();
    }

    /** An intent for another app, as the system shows it: action, data, type and extras (a chooser's offered intent in brackets). */
    private static String outside(Intent i) {
        StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) b.append(' ').append(i.getData());
        if (i.getType() != null) b.append(' ').append(i.getType());
        android.os.Bundle extras = i.getExtras();
        for (String k : extras == null ? java.util.Set.<String>of() : new java.util.TreeSet<>(extras.keySet())) {
            Object v = extras.get(k);
            b.append(", ").append(k).append('=').append(v instanceof Intent ? "[" + outside((Intent) v) + "]" : v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : v);
        }
        return b.toString();
    }

    /**
     * One of the user's taps: a view by its id name (a finger down and up on it), reopen, back, or verb:what. text: a view by
     * the text it shows or its description (lists are swiped on until it shows); type: words into the field that has the focus; swipe: a
     * view by its id name; at: lat,lng the device moves to; pin: a map pin by its name; notification: one by its title or
     * text; signin: a rider on the ride-hail provider's page; page: a choice on an operator's package page; widget: a
     * widget the home screen adds; wait: seconds the user waits (the clock runs on); stars: a rating bar's stars.
     * False if the screen has nothing to take it.
     */
    private static boolean tap(Activity a, String tap) throws Exception {
        String verb = tap.indexOf(':') < 0 ? tap : tap.substring(0, tap.indexOf(':'));
        String what = tap.substring(tap.indexOf(':') + 1);
        View root = window(a);
        switch (verb) {
            case "reopen": // the user leaves the app and opens it again an hour later (its next start)
                held.get(held.size() - 1).pause().stop();
                org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofHours(1));
                held.get(held.size() - 1).restart().resume();
                a.onEnterAnimationComplete();
                return true;
            case "back":
                a.onBackPressed();
                return true;
            case "text":
                return touch(shown(root, what));
            case "type": { // into the field that has the focus in the window shown, as a keyboard does, else the first field shown
                View f = root.findFocus() instanceof android.widget.EditText ? root.findFocus() : first(root, w -> w instanceof android.widget.EditText);
                if (f != null) ((TextView) f).setText(what);
                return f != null;
            }
            case "swipe":
                return com.calvalio.droid.JobTests.swipe(root.findViewById(a.getResources().getIdentifier(what, "id", a.getPackageName())));
            case "at":
                locate(what);
                return true;
            case "pin":
                return pin(root, what);
            case "notification": { // its content intent is sent, as the shade does on a tap (and it goes if it cancels itself)
                NotificationManager nm = a.getSystemService(NotificationManager.class);
                for (StatusBarNotification n : nm.getActiveNotifications()) {
                    android.os.Bundle shows = n.getNotification().extras;
                    if (!what.contentEquals(String.valueOf(shows.getCharSequence(Notification.EXTRA_TITLE))) && !what.contentEquals(String.valueOf(shows.getCharSequence(Notification.EXTRA_TEXT)))) continue;
                    if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(n.getTag(), n.getId());
                    if (n.getNotification().contentIntent != null) n.getNotification().contentIntent.send();
                    return true;
                }
                return false;
            }
            case "widget": { // the user goes to the home screen and adds that widget (nearby, eta); its configuration screen, if any, takes the taps after
                Intent configure = addWidget(what);
                if (configure != null) open(Class.forName(configure.getComponent().getClassName()).asSubclass(Activity.class), configure);
                else held.get(held.size() - 1).pause().stop();
                return true;
            }
            case "page": { // a choice on the operator's page its JS package shows in the web view: "<field>=<value>" fills a field, else a button by its text
                android.webkit.WebView page = (android.webkit.WebView) first(root, w -> w instanceof android.webkit.WebView);
                return page != null && stubs.JsPackageStandIn.choose(page, what);
            }
            case "wait": // the clock runs on that many seconds, frame by frame, and the app's background work answers
                for (long ms = 0; ms < Long.parseLong(what) * 1000; ms += 100) {
                    for (int f = 0; f < 100; f += 15) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
                    Thread.sleep(2);
                }
                return true;
            case "stars": { // a finger on the rating bar shown, on that star's right end
                android.widget.RatingBar bar = (android.widget.RatingBar) first(root, w -> w instanceof android.widget.RatingBar && w.isShown());
                if (bar == null) return false;
                float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (Float.parseFloat(what) - 0.1f) / bar.getNumStars();
                long t = android.os.SystemClock.uptimeMillis();
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
                return bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
            }
            case "signin": { // as the named rider on the provider's page the web view shows
                android.webkit.WebView page = (android.webkit.WebView) first(root, w -> w instanceof android.webkit.WebView);
                if (page != null) shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, stubs.RideshareProviderStandIn.signIn(shadowOf(page).getLastLoadedUrl(), what));
                return page != null;
            }
            default:
                return touch(root.findViewById(a.getResources().getIdentifier(tap, "id", a.getPackageName())));
        }
    }

    /** A finger down and up on v; a view that takes no touch passes the tap to the clickable one it stands in, a list's row to its list. */
    private static boolean touch(View v) {
        if (v == null) return false;
        long t = android.os.SystemClock.uptimeMillis();
        if (v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0))) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            return true;
        }
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AbsListView)) v = (View) v.getParent();
        if (!v.isClickable() && v.getParent() instanceof android.widget.AbsListView) { // a row: its list takes the tap
            android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
            int row = list.getPositionForView(v);
            list.performItemClick(v, row, list.getItemIdAtPosition(row));
        } else v.performClick();
        return true;
    }

    /** The shown view with that text or description; a list (or scroll) that holds more below is swiped on until it shows. */
    private static View shown(View root, String what) {
        for (int swipes = 0; swipes < 20; swipes++) {
            View v = com.calvalio.droid.JobTests.find(root, what);
            if (v != null) return v;
            if (!com.calvalio.droid.JobTests.swipe(first(root, w -> (w instanceof android.widget.AbsListView || w instanceof androidx.recyclerview.widget.RecyclerView || w instanceof android.widget.ScrollView) && w.canScrollVertically(1)))) return null;
        }
        return null;
    }

    /** The device moves to "lat,lng" with a fresh fix (location allowed), as in the job tests. */
    private static void locate(String at) {
        com.calvalio.droid.JobTests.locateAt(Double.parseDouble(at.split(",")[0].trim()), Double.parseDouble(at.split(",")[1].trim()));
    }

    /**
     * A map pin by the name of what it stands for: a placemark's icon over the map view (the placemark is its tag), else a
     * marker the app put on the map, handed to the app's marker-click listener as the map does on a tap (with none, or if the
     * listener leaves it, the marker's info window opens).
     */
    private static boolean pin(View root, String what) {
        View icon = first(root, w -> w.getParent() instanceof com.calvalio.droid.shared.ui.AnimatedMapView && w.getTag() instanceof MapLayerPlacemark && what.equals(((MapLayerPlacemark) w.getTag()).getName()));
        if (icon != null) return touch(icon);
        List<View> maps = new java.util.ArrayList<>();
        com.calvalio.droid.JobTests.find(root, w -> { // the shown maps, each in its screen's mapView
            if (w.getId() == R.id.mapView && w.isShown()) maps.add(w);
            return false;
        });
        for (View holder : maps) {
            androidx.fragment.app.Fragment screen = androidx.fragment.app.FragmentManager.findFragment(holder);
            GoogleMap map = screen instanceof BaseMapScreen ? ((BaseMapScreen) screen).getMap() : null;
            for (Marker m : map == null ? List.<Marker>of() : map.getMarkers()) {
                if (!what.equals(m.getTitle()) && !(m.getTag() instanceof MapLayerPlacemark && what.equals(((MapLayerPlacemark) m.getTag()).getName()))) continue;
                GoogleMap.OnMarkerClickListener listener = org.robolectric.util.ReflectionHelpers.getField(map, "onMarkerClickListener"); // the map's renderer hands it the tap
                if (listener == null || !listener.onMarkerClick(m)) m.showInfoWindow();
                return true;
            }
        }
        return false;
    }

    private static ServiceController<RidingModeService> riding;
    private static final java.util.Map<String, ServiceController<?>> services = new java.util.HashMap<>(); // the services the app started, as the system keeps them
    private static org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    /** Lets the main looper and the app's background work run for about three seconds; the services get what the app started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            for (int f = 0; f < 100; f += 15) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15)); // a frame at a time, as a display draws them
            for (Intent s : com.calvalio.droid.JobTests.startServices(services)) System.out.println("it starts " + s.getComponent().getShortClassName() + ": " + s.getAction());
            Thread.sleep(50);
        }
    }

    /** What the user sees on top: the dialog the app shows, else the activity's window. */
    private static View window(Activity a) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** The first shown view, in the tree's order, that the test accepts. */
    private static View first(View v, java.util.function.Predicate<View> test) {
        return com.calvalio.droid.JobTests.find(v, w -> w.isShown() && test.test(w));
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String page = v instanceof android.webkit.WebView ? stubs.JsPackageStandIn.shown((android.webkit.WebView) v) : null;
        if (page != null) text = " page \"" + page.replace("\n", " | ") + "\""; // what the package's page shows (Robolectric's web view draws none)
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
            text = " (" + ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() + " rows, " + ((ViewGroup) v).getChildCount() + " shown)";
        }
        String id = v.getId() != View.NO_ID ? " #" + idName(v) : "";
        if (!(v instanceof TextView) && v.getContentDescription() != null && v.getContentDescription().length() > 0) text += " says \"" + v.getContentDescription() + "\""; // what a screen reader reads out
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return Integer.toHexString(v.getId()); }
    }
}
