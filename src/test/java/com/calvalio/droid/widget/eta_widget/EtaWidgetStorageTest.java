/*
 * Checks that ETA widget settings survive a write and a fresh read: destinations keyed by widget
 * id as text, and preferred travel modes keyed by widget id as a number. Removing one widget must
 * drop its key from both maps and leave every other widget's entries as they were.
 */
package com.calvalio.droid.widget.eta_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvalio.droid.shared.model.cpp.widget.TravelMode.TravelModeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The per-widget settings the ETA widget config screen saves and the widget reads back. */
@RunWith(RobolectricTestRunner.class)
public class EtaWidgetStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsRoundTripAndRemovalKeepsOtherWidgets() {
        EtaWidgetStorage storage = EtaWidgetStorage.INSTANCE;
        // The test reads the stored map, edits it and saves the whole map back, so the save call
        // gets every widget's entry at once.
        Map<String, String> destinations = storage.getDestinations(context);
        destinations.put("3", "home-id");
        // An empty destination is still an entry, and the assertion after removal expects widget 7
        // to keep its empty value.
        destinations.put("7", "");
        storage.saveDestinations(context, destinations);
        Map<Integer, TravelModeType> modes = storage.getPreferredModes(context);
        modes.put(3, TravelModeType.BIKE);
        modes.put(7, TravelModeType.WALKING);
        storage.savePreferredModes(context, modes);

        // Only widget 3 is removed, so both maps must lose key 3 and keep widget 7's entries
        // unchanged.
        storage.removeWidget(context, 3);
        assertEquals(Map.of("7", ""), storage.getDestinations(context));
        assertEquals(Map.of(7, TravelModeType.WALKING), storage.getPreferredModes(context));

        // An ordinal the enum does not have stops reading: nothing is returned, nothing throws.
        context.getSharedPreferences("transit_no_backup", Context.MODE_PRIVATE).edit()
                .putString("eta_widget_preferred_mode", "{\"7\":42}").commit();
        // The stored JSON now holds only widget 7 with ordinal 42, so an empty map means that
        // entry was dropped rather than returned as some mode.
        assertTrue(storage.getPreferredModes(context).isEmpty());
    }
}
