/*
 * Checks model rules under a plain Robolectric Application. These cover SharingSystemIdentifier
 * equality and its JSON round trip, the day/night pick in Colors, and a CrowdsourceRouteStats
 * written to a Parcel and read back.
 */
package com.calvalio.droid.shared.model.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;

import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the screens rest on: sharing-system keys, the day/night colour choice and the stats parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRulesTest {

    @Test
    public void sharingSystemKeyAndJsonForm() {
        // fromJSON reads system_id, parent_id and service_id from the JSON text.
        SharingSystemIdentifier id = SharingSystemIdentifier.fromJSON("{\"system_id\":4,\"parent_id\":9,\"service_id\":\"bixi\"}");
        assertEquals(4, id.getSystemId());
        assertEquals(9, id.getParentId());
        // The parent takes no part in the key.
        assertEquals(new SharingSystemIdentifier(4, 1, "bixi"), id);
        // Equal keys must have equal hash codes, here checked with the same differing parent id.
        assertEquals(new SharingSystemIdentifier(4, 1, "bixi").hashCode(), id.hashCode());
        // A different system id breaks equality, unlike a different parent.
        assertNotEquals(new SharingSystemIdentifier(5, 9, "bixi"), id);
        // toJson output must parse back to an equal identifier.
        assertEquals(id, SharingSystemIdentifier.fromJSON(id.toJson()));
        // Missing ids stay -1; text that is not JSON gives the placeholder.
        assertEquals(-1, SharingSystemIdentifier.fromJSON("{\"service_id\":\"x\"}").getParentId());
        assertEquals(new SharingSystemIdentifier(-1, -1, ""), SharingSystemIdentifier.fromJSON("not json"));
    }

    @Test
    public void darkColourOnlyInNightMode() {
        // Both colours are decimal strings, day first and night second; 16777215 is 0xFFFFFF.
        Colors colors = new Colors("16777215", "0");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(16777215, colors.get(context));
        // "+night" adds the night qualifier to the current configuration. The application is
        // fetched again after the change before the colour is read.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(0, colors.get(RuntimeEnvironment.getApplication()));
        // A single int compares equal to the same value given as a day string with no night value.
        assertEquals(new Colors(5), new Colors("5", null));
    }

    @Test
    public void routeStatsCrossAParcel() {
        // Argument order, matched by the assertions below: favorite true, helpedCount 12, overall
        // stats with rank 3, a second period holding -1, ridersCount 7, liveEnabled false.
        CrowdsourceRouteStats stats = new CrowdsourceRouteStats(true, 12, new CrowdsourcePeriodStats(90, 3, 40, 200),
                new CrowdsourcePeriodStats(-1, 5, 10, 20), 7, false);
        Parcel parcel = Parcel.obtain();
        stats.writeToParcel(parcel, 0);
        // The position goes back to 0 after writing; otherwise reading would start past the
        // written data.
        parcel.setDataPosition(0);
        CrowdsourceRouteStats read = CrowdsourceRouteStats.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(12, read.helpedCount);
        assertTrue(read.favorite);
        assertEquals(7, read.ridersCount);
        assertEquals(false, read.liveEnabled);
        assertEquals(3, read.overallStats.rank);
        // A -1 in the period stats marks the answer as unusable.
        assertTrue(read.hasInvalidStats());
    }
}
