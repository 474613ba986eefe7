/*
 * Checks Placemark's equality, its Bundle and URI forms, its title choice and its Java-serialized
 * and Gson forms, mostly starting from the fully filled place that home() builds. Equality is
 * tested one field at a time: the favourite type, the current favourite name, a tiny longitude
 * change and the Google reference each break it. A copy whose handle is 0 still equals the
 * original once its reference is restored. Bundle values are read as "name@lat,lng", as the "myl"
 * keyword or as a Serializable, and anything malformed or absent gives null.
 */
package com.calvalio.droid.shared.model.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The place model every search, favourite and trip hands around: its key, its forms and its texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacemarkTest {

    /**
     * Builds an equal but separate place on each call, so a test can change one and compare it
     * with a fresh one. The Google reference is set apart from the constructor, and the copy test
     * relies on that.
     */
    private static Placemark home() {
        // The location and favourite types pass as enum ordinals; the JSON test reads
        // favorite_type back as the same ordinal and getFavoriteType() as HOME.
        Placemark p = new Placemark(7L, "fs-1", "12 Oak St", "Home", "12 Oak St", "Lyon", null, "France", "FR", "ARA",
                45.75, 4.85, 3, -1, 0.5f, false, null, Placemark.LocationType.FAVORITE.ordinal(),
                Placemark.FavoriteType.HOME.ordinal(), 0, null, false, null, 1234L, true);
        p.setGoogleReference("g-ref");
        return p;
    }

    @Test
    public void equalityFollowsNamesCoordinatesAndTypes() {
        Placemark a = home();
        Placemark b = home();
        assertEquals(a, b);
        // Equal objects must share a hash code, or hash sets and maps keyed by places would miss
        // them.
        assertEquals(a.hashCode(), b.hashCode());

        // The copy leaves the native handle and the Google reference behind.
        Placemark copy = new Placemark(a);
        assertEquals(0, copy.get_ref());
        assertNotEquals(a, copy);
        copy.setGoogleReference("g-ref");
        assertEquals(a, copy);

        b.setFavoriteType(Placemark.FavoriteType.WORK);
        assertNotEquals(a, b);
        // Each later change starts from a fresh home(), so exactly one field differs from a.
        b = home();
        b.setCurrentFavoriteName("Mum's");
        assertNotEquals(a, b);
        b = home();
        // A change of one millionth of a degree is enough, so the coordinates are not rounded to
        // that precision before comparing.
        b.setLongitude(4.850001);
        assertNotEquals(a, b);
        // 0.0 and -0.0 are different places for equals and for hashCode alike.
        Placemark zero = new Placemark("x", 0.0, 0.0);
        Placemark negZero = new Placemark("x", -0.0, 0.0);
        assertNotEquals(zero, negZero);
    }

    @Test
    public void bundleFormsAndTitles() {
        Placemark mine = new Placemark("me", 1, 2);
        Bundle bundle = new Bundle();
        bundle.putString("to", "Office@45.5,-73.6");
        // The string is split at '@' into the name and a latitude,longitude pair.
        Placemark office = Placemark.createPlacemark(bundle, "to", mine);
        assertEquals("Office", office.getName());
        assertEquals(45.5, office.getLatitude(), 0);
        assertEquals(-73.6, office.getLongitude(), 0);

        bundle.putString("to", "myl");
        // The "myl" value returns the third argument itself, not a copy.
        assertSame(mine, Placemark.createPlacemark(bundle, "to", mine));
        // A trailing comma, a third number and non-numeric parts each give null rather than an
        // exception; the bad string doubles as the assertion message.
        for (String bad : new String[] {"45.5,", "1,2,3", "north,south"}) {
            bundle.putString("to", bad);
            assertNull(bad, Placemark.createPlacemark(bundle, "to", mine));
        }
        // A key with no value also gives null.
        assertNull(Placemark.createPlacemark(bundle, "missing", mine));
        bundle.putSerializable("p", home());
        // A Serializable stored under the key comes back equal to the original.
        assertEquals(home(), Placemark.createPlacemark(bundle, "p", mine));

        // A current favourite name wins over the favourite name, which wins over the name.
        Placemark p = home();
        assertEquals("Home", p.getTitle());
        p.setCurrentFavoriteName("Mum's");
        assertEquals("Mum's", p.getTitle());
        // An empty current favourite name counts as absent, like null, so with the favourite name
        // also gone the title falls back to the name.
        p.setCurrentFavoriteName("");
        p.setFavoriteName(null);
        assertEquals("12 Oak St", p.getTitle());
        // The URI appends name@latitude,longitude to DIRECTIONS_URI, with 45.75 and 4.85 printed
        // as they are.
        assertEquals(Placemark.DIRECTIONS_URI + "12 Oak St@45.75,4.85", p.getDirectionToUri());
        // Round trip: the URI's "name@lat,lng" reads back as the same place.
        bundle.putString("to", p.getDirectionToUri().substring(Placemark.DIRECTIONS_URI.length()));
        Placemark back = Placemark.createPlacemark(bundle, "to", mine);
        // Only the coordinates are compared after the round trip.
        assertEquals(p.getLatLng(), back.getLatLng());

        // A zero first coordinate still passes, while the pair (0, -1) does not.
        assertTrue(new Placemark(0, 12.3).hasValidCoordinates());
        assertEquals(false, new Placemark(0, -1).hasValidCoordinates());
    }

    @Test
    public void serializedAndJsonFormsKeepThePlace() throws Exception {
        Placemark p = home();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(p);
        }
        Placemark read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (Placemark) in.readObject();
        }
        assertEquals(p, read);
        // The object read back has a handle of 0, yet it still equals the original.
        assertEquals(0, read.get_ref());
        // The event start time of 1234 survives serialization.
        assertEquals(1234L, read.getEventStartTime());

        // The JSON names are the JsonKey names, and the native handle is never written.
        Gson gson = new Gson();
        JsonObject json = gson.toJsonTree(p).getAsJsonObject();
        assertEquals(45.75, json.get("lat").getAsDouble(), 0);
        assertEquals("FR", json.get("country_code").getAsString());
        assertEquals(Placemark.FavoriteType.HOME.ordinal(), json.get("favorite_type").getAsInt());
        assertTrue(json.get("saved_with_royale").getAsBoolean());
        // Neither the handle nor a field named after the getter appears, so latitude is written
        // only under lat.
        assertTrue(!json.has("ref") && !json.has("latitude"));
        Placemark parsed = gson.fromJson(json, Placemark.class);
        assertEquals(p, parsed);
        assertEquals(Placemark.FavoriteType.HOME, parsed.getFavoriteType());
    }
}
