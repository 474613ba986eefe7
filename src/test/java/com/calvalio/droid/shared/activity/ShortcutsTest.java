/*
 * Checks that a favourite held by the stubbed transit library becomes one dynamic app shortcut
 * once the main activity is paused and stopped. The test reads the shortcut back from
 * ShortcutManager and checks its label and the scheme and host of the URI its intent opens.
 */
package com.calvalio.droid.shared.activity;

import static org.junit.Assert.assertEquals;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowTransitLib;

/** Leaving the main screen publishes the favourites as app shortcuts that open directions to them. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    @Test
    public void favouritesBecomeShortcuts() {
        // The favourite is added to the stub's list before the activity is built, so it is already
        // there when the activity publishes shortcuts.
        ShadowTransitLib.favorites().add(new ShadowTransitLib.Favorite("Work", 45.5017, -73.5673, 2, 0));
        ActivityController<TransitActivity> controller = Robolectric.buildActivity(TransitActivity.class).setup();
        // setup() leaves the activity resumed, so pause and stop are driven by hand to reach the
        // point where the shortcuts are expected to exist.
        TransitActivity main = controller.pause().stop().get();
        List<ShortcutInfo> shortcuts = main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Work", shortcuts.get(0).getShortLabel().toString());
        assertEquals("transit", shortcuts.get(0).getIntent().getData().getScheme());
        assertEquals("directions", shortcuts.get(0).getIntent().getData().getHost());
    }
}
