package com.calvalio.droid.shared.model.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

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

/** Job 28: a session's stats come from what the user did; offline, the session waits on disk for the next upload. */
@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {
    @Test
    public void offlineSessionKeepsTheUsersTapsOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        MapLayer layer = new MapLayer(new SharingSystemIdentifier(12, 0, "bikes"), "Bikes");
        MapLayerPlacemark dock = new MapLayerPlacemark();
        dock.setId("dock-7");

        StatsManager stats = StatsManager.obtain(context);
        stats.recordSharingHit(dock, layer);
        stats.recordSharingHit(dock, layer);
        stats.recordSharing(layer, null, "booking-attempt", null);
        stats.endSession();

        File saved = new File(context.getCacheDir(), "Sessions_Stats.txt");
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Thread.sleep(50);
        }
        JSONObject session = new JSONArray(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getJSONObject(0);
        JSONObject hit = session.getJSONArray("sharing_system_hits").getJSONObject(0);
        assertEquals("dock-7", hit.getString("element_id"));
        assertEquals(2, hit.getInt("tap_count"));
        assertEquals("booking-attempt", session.getJSONArray("sharing_system_actions").getJSONObject(0).getString("action"));
        assertTrue(session.getLong("start") > 0);
    }
}
