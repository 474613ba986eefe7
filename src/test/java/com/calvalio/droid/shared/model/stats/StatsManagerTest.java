/*
 * Exercises StatsManager through an offline session, a full app session without network, and an
 * online session that is uploaded. The first test seeds the cache file Sessions_Stats.txt with an
 * earlier session, records two taps and an action, and ends the session. It then checks that the
 * file holds both sessions, with the repeated taps merged into one hit with a count. The other two
 * start TransitActivity, tap the first nearby row and stop the activity. They read the session
 * back from the file or from the stats server, and they also check analytics, Firestore sync after
 * sign-in, and a shortcut made from a synced favourite. Saves and uploads finish off the test
 * thread, so each test polls with short sleeps rather than reading at once.
 */
package com.calvalio.droid.shared.model.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import stubs.ShadowTransitLib;

import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session's stats come from what the user did; offline, the session waits on disk for the next upload, beside the ones already there. */
@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {
    @org.junit.Before
    public void freshProcess() {
        StatsManager.Companion.setInstance(null); // the app's singleton from an earlier test keeps that test's files
    }

    @Test
    public void offlineSessionKeepsTheUsersTapsOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With every network removed the manager has no connection, so the ended session is
        // written to the cache file.
        shadowOf(context.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        MapLayer layer = new MapLayer(new SharingSystemIdentifier(12, 0, "bikes"), "Bikes");
        MapLayerPlacemark dock = new MapLayerPlacemark();
        dock.setId("dock-7");

        // an earlier offline session waits on disk; the first record reads it back on a background thread and deletes the file
        File saved = new File(context.getCacheDir(), "Sessions_Stats.txt");
        Files.write(saved.toPath(), "[{\"start\":1}]".getBytes(StandardCharsets.UTF_8));
        // After the reset in freshProcess, obtain gives a manager holding none of an earlier
        // test's state.
        StatsManager stats = StatsManager.obtain(context);
        stats.recordSharingHit(dock, layer);
        // Waits up to 100 × 50 ms, 5 seconds in all, for the background read to delete the file,
        // so the next tap lands after the earlier session has been loaded.
        for (int i = 0; i < 100 && saved.exists(); i++) {
            Thread.sleep(50);
        }
        stats.recordSharingHit(dock, layer);
        stats.recordSharing(layer, null, "booking-attempt", null);
        // Ending the session is what starts the save.
        stats.endSession();

        // the save creates the file before it writes the sessions into it
        for (int i = 0; i < 100 && saved.length() == 0; i++) {
            Thread.sleep(50);
        }
        JSONArray sessions = new JSONArray(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Index 0 is the seeded session, so the new session is appended after it.
        assertEquals(1, sessions.getJSONObject(0).getLong("start"));
        JSONObject session = sessions.getJSONObject(1);
        JSONObject hit = session.getJSONArray("sharing_system_hits").getJSONObject(0);
        assertEquals("dock-7", hit.getString("element_id"));
        // Two taps on the same dock become one hit with tap_count 2, not two entries.
        assertEquals(2, hit.getInt("tap_count"));
        assertEquals("booking-attempt", session.getJSONArray("sharing_system_actions").getJSONObject(0).getString("action"));
        // The new session's start is a real timestamp, unlike the 1 in the seeded one.
        assertTrue(session.getLong("start") > 0);
    }

    /** From the app's start: the user's taps make the session, its events reach analytics, and a signed-in user's items sync. */
    @Test
    public void appSessionIsRecordedLoggedAndSynced() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        // Places the device at fixed coordinates before the activity starts, so the nearby screen
        // has a position to list lines for.
        JobTests.locateAt(45.5040, -73.5715);
        org.robolectric.android.controller.ActivityController<TransitActivity> run = org.robolectric.Robolectric.buildActivity(TransitActivity.class).setup();
        androidx.recyclerview.widget.RecyclerView rows = null;
        // Polls up to 150 times, idling 100 ms and sleeping 10 ms each time, until the list has
        // rows. The fragment is looked up again on each pass because it may not exist or may have
        // no view yet.
        for (int i = 0; i < 150 && (rows == null || rows.getChildCount() == 0); i++) {
            idle();
            androidx.fragment.app.Fragment f = run.get().getSupportFragmentManager().findFragmentById(R.id.screen);
            rows = f instanceof NearbyScreen && f.getView() != null ? f.getView().findViewById(R.id.routes_recycler) : null;
        }
        // Clears the events logged during startup, so the event found later comes from the tap.
        FirebaseAnalytics.getInstance(app).events.clear();
        rows.getChildAt(0).performClick();
        idle();

        // a write reaches the server only once TransitActivity hears that the user signed in
        String[] read = new String[1];
        TransitLib.addFirestoreItem("users/u1/favorites", "{\"name\":\"Work\"}", "work");
        // The one-element array lets the reply lambda store the result.
        TransitLib.getFirestoreDocuments(1, "users/u1/favorites", ShadowTransitLib.expectReply(r -> read[0] = r));
        idle();
        // Before sign-in the read comes back as an empty string, not null.
        assertEquals("", read[0]);
        // Builds the URL-safe Base64 middle part of a three-part token that carries the uid u1,
        // the same user as the users/u1 path.
        String claims = android.util.Base64.encodeToString("{\"uid\":\"u1\"}".getBytes(StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        FirebaseAuth.getInstance().signInWithCustomToken("h." + claims + ".s");
        idle();
        TransitLib.getFirestoreDocuments(1, "users/u1/favorites", ShadowTransitLib.expectReply(r -> read[0] = r));
        idle();
        // After sign-in the same read lists the item under its firestore_id, work; if it does not,
        // the assertion message shows the whole reply.
        assertTrue(read[0], read[0].contains("\"firestore_id\":\"work\""));
        FirebaseAuth.getInstance().signOut();

        // Pausing and stopping the activity ends the session, which is then saved to the cache
        // file because there is no network.
        run.pause().stop();
        File saved = new File(app.getCacheDir(), "Sessions_Stats.txt");
        for (int i = 0; i < 100 && saved.length() == 0; i++) Thread.sleep(50); // the save creates the file before it writes into it
        JSONObject session = new JSONArray(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getJSONObject(0);
        // One tap on a row gives exactly one service tap, and showing the list records at least
        // one view.
        assertEquals(1, session.getJSONArray("service_taps").length());
        assertTrue(session.getJSONArray("service_views").length() > 0);
        // The tap is also logged to analytics under the event name
        // stats_service_tap_nearby_service.
        assertTrue(FirebaseAnalytics.getInstance(app).events.stream().anyMatch(e -> e.name.equals("stats_service_tap_nearby_service")));
    }

    /** Online: the session's stats reach the stats server, the user's properties reach analytics, and a favourite the user saved on another device is read back from Firestore (it becomes an app shortcut). */
    @Test
    public void onlineSessionReachesTheStatsServer() throws Exception {
        stubs.StatsServerStandIn server = new stubs.StatsServerStandIn().start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        String device = com.calvalio.droid.shared.util.UdidManager.getOpenUdid(); // this device's id
        // The favourite is written under this device's id before the app starts; merge keeps any
        // fields already in that document.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("users/" + device + "/favorites").document("w")
                .set(java.util.Map.of("name", "Work", "lat", 45.5017, "lng", -73.5673, "favorite_type", 2), com.google.firebase.firestore.SetOptions.merge());
        // Unlike the offline tests, the device is online here, so the ended session goes to the
        // server.
        JobTests.online();
        JobTests.locateAt(45.5040, -73.5715);
        org.robolectric.android.controller.ActivityController<TransitActivity> run = org.robolectric.Robolectric.buildActivity(TransitActivity.class).setup();
        // The supplier yields the list only once it has rows, and null before that.
        androidx.recyclerview.widget.RecyclerView rows = JobTests.await("the nearby lines", () -> run.get().getSupportFragmentManager().findFragmentById(R.id.screen) instanceof NearbyScreen f
                && f.getView() != null && ((androidx.recyclerview.widget.RecyclerView) f.getView().findViewById(R.id.routes_recycler)).getChildCount() > 0 ? f.getView().findViewById(R.id.routes_recycler) : null);
        rows.getChildAt(0).performClick();
        JobTests.run(2);
        run.pause().stop();
        // The server keeps sessions per device id; the supplier yields the first one only once any
        // has arrived.
        JSONObject session = JobTests.await("the session uploaded", () -> server.sessions(device).isEmpty() ? null : server.sessions(device).get(0));
        server.stop();
        assertEquals(1, session.getJSONArray("service_taps").length());
        assertTrue(session.getJSONArray("service_views").length() > 0);
        // Location appears among the granted permissions sent as a user property.
        assertTrue(analytics.AnalyticsClient.getInstance().userProperties.getJSONArray("Permissions Granted").toString().contains("Location"));
        // The Work favourite written to Firestore at the start comes back as the first dynamic
        // shortcut.
        assertEquals("Work", run.get().getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts().get(0).getShortLabel().toString());
    }

    /**
     * Advances the main looper by 100 ms of fake time and runs what is due, then sleeps 10 ms of
     * real time so background threads can post their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(10);
    }
}
