package com.calvalio.CAL;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calvalio.droid.shared.service.RidingModeService;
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
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class LaunchScreen {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // frames come as the clock moves, as a display's do: a looping animation doesn't hold the looper
        stubs.RideshareProviderStandIn rideHail = Boolean.getBoolean("launch.rideshare") ? new stubs.RideshareProviderStandIn() : null;
        if (rideHail != null) rideHail.start(); // a ride-hail provider on this machine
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
        if (!at.isEmpty()) { // the user allowed location and the device stands at lat,lng
            com.calvalio.droid.JobTests.locateAt(Double.parseDouble(at.split(",")[0].trim()), Double.parseDouble(at.split(",")[1].trim()));
        }
        // the system's part for GO's service: it answers the app's binding, and gets the starts the app sends it
        riding = com.calvalio.droid.JobTests.bindGo();
        String arg = System.getProperty("launch.intent", "");
        Intent intent;
        if (arg.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else if (arg.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(arg).setPackage(app.getPackageName()), 0);
            if (receivers.isEmpty()) { System.out.println("cannot start yet: the manifest declares no widget provider"); return; }
            for (ResolveInfo r : receivers) {
                ComponentName cn = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(cn);
                if (ids.length == 0) ids = new int[] {shadowOf(AppWidgetManager.getInstance(app)).createWidget(Class.forName(cn.getClassName()).asSubclass(android.appwidget.AppWidgetProvider.class), 0)};
                app.sendBroadcast(new Intent(arg).setComponent(cn).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                for (int id : ids) {
                    View v = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
                    System.out.println("widget " + cn.getShortClassName() + " #" + id + ":");
                    if (v != null) dump(v, "  ");
                }
            }
            return;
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
        Activity first = Robolectric.buildActivity(c, new Intent(intent).setClassName(app, cls)).setup().get();
        first.onEnterAnimationComplete(); // the window manager's call once the enter transition ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity a = follow(first);
        // the user's taps, in order: a view by its id name, or by the text it shows ("text:55")
        for (String tap : System.getProperty("launch.tap", "").split(";")) {
            if (tap.isEmpty()) continue;
            if (tap.startsWith("type:")) { // the user types into the field that has the focus, else the first field shown
                View f = a.getCurrentFocus() instanceof android.widget.EditText ? a.getCurrentFocus() : first(window(a), w -> w instanceof android.widget.EditText);
                if (f == null) { System.out.println("nothing to type into: " + tap); break; }
                System.out.println(tap);
                ((TextView) f).setText(tap.substring(5));
                settle();
                continue;
            }
            if (tap.startsWith("wait:")) { // the user waits that many seconds: the clock runs on, frame by frame, and the app's background work answers
                System.out.println(tap);
                for (long ms = 0; ms < Long.parseLong(tap.substring(5)) * 1000; ms += 100) {
                    for (int f = 0; f < 100; f += 15) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
                    Thread.sleep(2);
                }
                settle();
                a = follow(a);
                continue;
            }
            if (tap.startsWith("signin:")) { // the user signs in as the named rider on the provider's page the web view shows
                android.webkit.WebView page = (android.webkit.WebView) first(window(a), w -> w instanceof android.webkit.WebView);
                if (page == null) { System.out.println("no web page to sign in on: " + tap); break; }
                System.out.println(tap);
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, stubs.RideshareProviderStandIn.signIn(shadowOf(page).getLastLoadedUrl(), tap.substring(7)));
                settle();
                continue;
            }
            View v = tap.startsWith("text:") ? first(window(a), w -> w instanceof TextView && tap.substring(5).contentEquals(((TextView) w).getText()) || tap.substring(5).contentEquals(String.valueOf(w.getContentDescription()))) : window(a).findViewById(a.getResources().getIdentifier(tap, "id", a.getPackageName()));
            if (v == null) { System.out.println("nothing to tap: " + tap); break; }
            System.out.println("tap " + tap);
            // a finger down and up on it; a view that takes no touch passes the tap to the clickable one it stands in
            long t = android.os.SystemClock.uptimeMillis();
            if (!v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0))) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
            } else v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            settle();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            if (asked != null && asked != answered) { // the system's permission dialog: the user allows
                answered = asked;
                System.out.println("it asks for " + String.join(", ", asked.requestedPermissions) + ": allowed");
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                settle();
            }
            a = follow(a);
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

    /** Follows the activities it starts (splash -> main screen), and back to the one under an activity that finishes, with its result, as the system would. */
    private static Activity follow(Activity a) throws Exception {
        for (int hop = 0; hop < 5; hop++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null && a.isFinishing() && !under.isEmpty() && !under.peek().isFinishing()) {
                Activity back = under.pop();
                System.out.println("it goes back to " + back.getClass().getName());
                if (shadowOf(a).getResultIntent() != null) shadowOf(back).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                a = back;
                settle();
                continue;
            }
            if (next == null || next.getComponent() == null) break;
            System.out.println("it starts " + next.getComponent().getClassName());
            under.push(a);
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            a.onEnterAnimationComplete();
            settle();
        }
        return a;
    }

    private static ServiceController<RidingModeService> riding;
    /** The activities under the one shown, the last started on top. */
    private static final java.util.Deque<Activity> under = new java.util.ArrayDeque<>();
    private static org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    /** Lets the main looper and the app's background work run for about three seconds; the service gets what the app started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            for (int f = 0; f < 100; f += 15) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15)); // a frame at a time, as a display draws them
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (s.getComponent() != null && s.getComponent().getClassName().equals(RidingModeService.class.getName())) {
                    System.out.println("it starts " + s.getComponent().getShortClassName() + ": " + s.getAction());
                    riding.withIntent(s).startCommand(0, i);
                }
            }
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
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
            text = " (" + ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() + " rows, " + ((ViewGroup) v).getChildCount() + " shown)";
        }
        String id = v.getId() != View.NO_ID ? " #" + idName(v) : "";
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
