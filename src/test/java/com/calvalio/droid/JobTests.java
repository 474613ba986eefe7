package com.calvalio.droid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.calvalio.droid.shared.service.RidingModeService;

/** The steps the job tests share: the device placed, the app run until something holds, the views and texts a screen shows. */
public final class JobTests {
    private JobTests() {
    }

    /** The user allows location, and the device (its GPS on) has a fresh 10 m fix at lat,lng. */
    public static void locateAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos()); // the location manager passes a fix on once the request's interval has gone by since the last
        shadowOf(lm).simulateLocation(here);
    }

    /** The device has a connected Wi-Fi network with internet, as the app's ConnectivityLiveData counts one. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Runs the main looper in 100 ms steps for that many seconds, the app's background threads 10 ms after each. */
    public static void run(int seconds) {
        for (int i = 0; i < seconds * 10; i++) step(10);
    }

    /** Runs the app (its background work too) until found gives neither null nor false, and returns that; else fails with what (after 30 s of the app's clock). */
    public static <T> T await(String what, Supplier<T> found) {
        for (int i = 0; ; i++) {
            T t = found.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            if (i == 300) throw new AssertionError(what);
            step(25);
        }
    }

    private static void step(int sleepMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(sleepMs);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts v shows, depth first, each ending a line (a hidden view shows none). */
    public static String texts(View v) {
        return texts(v, "\n", false);
    }

    /** The text of every TextView under v, hidden ones too, each followed by '|'. */
    public static String allTexts(View v) {
        return texts(v, "|", true);
    }

    private static String texts(View v, String end, boolean hiddenToo) {
        if (!hiddenToo && v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + end : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i), end, hiddenToo));
        return b.toString();
    }

    /** The first view under v, depth first and v itself first, that passes p; null if none. */
    public static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) return found;
        }
        return null;
    }

    /** The first shown view under v whose text or description is what. */
    public static View find(View v, String what) {
        return find(v, c -> c.isShown() && (what.contentEquals(String.valueOf(c.getContentDescription()))
                || c instanceof TextView && what.contentEquals(((TextView) c).getText())));
    }

    /** Taps v, or its nearest ancestor that takes taps. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * A finger's slow swipe over v, against the way it goes on: up a list by about its height, leftwards on pages
     * (a pager turns a page). It rests before it lifts, so nothing flings; then the window is drawn frame by frame for
     * 600 ms, as a display draws it (a pager settles on its page in its draws).
     */
    public static boolean swipe(View v) {
        if (v == null) return false;
        boolean up = v.canScrollVertically(1) || !v.canScrollHorizontally(1);
        int steps = 12;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            float f = 0.9f - 0.8f * Math.min(i, steps) / steps; // from 90 % to 10 % of its height or width
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i > steps ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, up ? v.getWidth() / 2f : v.getWidth() * f, up ? v.getHeight() * f : v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < steps ? 16 : 200));
        }
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getRootView().getWidth(), v.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int f = 0; f < 600; f += 16) {
            v.getRootView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return true;
    }

    /** The system's part for GO: a RidingModeService that answers the app's binding. */
    public static ServiceController<RidingModeService> bindGo() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RidingModeService> service = Robolectric.buildService(RidingModeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RidingModeService.class), service.get().onBind(new Intent()));
        return service;
    }

    /** The system delivers the app's "start-go" to the bound service, and GO rides. */
    public static void deliverGo(ServiceController<RidingModeService> service) {
        Intent[] go = {null};
        await("GO's start", () -> {
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) if ("start-go".equals(s.getAction())) go[0] = s;
            return go[0] != null;
        });
        service.withIntent(go[0]).startCommand(0, 1);
        await("GO rides", RidingModeService::isRiding);
    }

    /** The system's part for the services the app started: each is created once (kept in running) and gets every intent sent to it, in order; returns those intents. */
    public static java.util.List<Intent> startServices(java.util.Map<String, ServiceController<?>> running) {
        java.util.List<Intent> started = new java.util.ArrayList<>();
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (s.getComponent() == null) continue;
            service(running, s.getComponent().getClassName()).withIntent(s).startCommand(0, started.size() + 1);
            started.add(s);
        }
        return started;
    }

    private static ServiceController<?> service(java.util.Map<String, ServiceController<?>> running, String name) {
        return running.computeIfAbsent(name, c -> {
            try {
                return Robolectric.buildService(Class.forName(c).asSubclass(android.app.Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** JobScheduler's part: each pending job runs once, as when its time comes (its service, the running one if any, started with the job's parameters). */
    public static java.util.List<android.app.job.JobInfo> runPendingJobs(java.util.Map<String, ServiceController<?>> running) {
        java.util.List<android.app.job.JobInfo> jobs = RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs();
        for (android.app.job.JobInfo job : jobs) {
            ((android.app.job.JobService) service(running, job.getService().getClassName()).get()).onStartJob(ReflectionHelpers.callConstructor(android.app.job.JobParameters.class,
                    from(android.os.IBinder.class, null), from(String.class, null), from(int.class, job.getId()), from(android.os.PersistableBundle.class, job.getExtras()),
                    from(android.os.Bundle.class, null), from(android.content.ClipData.class, null), from(int.class, 0), from(boolean.class, false),
                    from(boolean.class, false), from(boolean.class, false), from(android.net.Uri[].class, null), from(String[].class, null),
                    from(android.net.Network.class, null)));
        }
        return jobs;
    }

    /**
     * The system's delivery of app widget broadcasts from now on: one that names its receiver reaches that receiver alone (a new
     * instance, as a manifest receiver gets), where Robolectric hands it to every widget provider of its action too.
     */
    public static void deliverWidgetBroadcastsByName() {
        Application app = RuntimeEnvironment.getApplication();
        java.util.List<org.robolectric.shadows.ShadowApplication.Wrapper> providers = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof android.appwidget.AppWidgetProvider) providers.add(w);
        }
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : providers) app.unregisterReceiver(w.broadcastReceiver);
        android.content.IntentFilter actions = new android.content.IntentFilter();
        for (String action : new String[] {"android.appwidget.action.APPWIDGET_UPDATE", "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS",
                "android.appwidget.action.APPWIDGET_ENABLED", "android.appwidget.action.APPWIDGET_DELETED", "android.appwidget.action.APPWIDGET_DISABLED"}) {
            actions.addAction(action);
        }
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                if (intent.getComponent() != null) {
                    ((android.content.BroadcastReceiver) ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(JobTests.class.getClassLoader(),
                            intent.getComponent().getClassName()))).onReceive(context, intent);
                } else {
                    for (org.robolectric.shadows.ShadowApplication.Wrapper w : providers) if (w.intentFilter.matchAction(intent.getAction())) w.broadcastReceiver.onReceive(context, intent);
                }
            }
        }, actions, android.content.Context.RECEIVER_EXPORTED);
    }

    /** A ride still going is stopped, as its notification's stop does. */
    public static void endGo(ServiceController<RidingModeService> service) {
        if (RidingModeService.isRiding()) service.withIntent(new Intent(RuntimeEnvironment.getApplication(), RidingModeService.class).setAction("stop-notification-go")).startCommand(0, 9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
