/*
 * Builds NearbyRoute rows through two helpers that fix every argument except the id reference,
 * current direction index, text colour, paywall value and directions. It checks direction keys and
 * lookup by index, equality and hash code, the white-text choice, paywall alpha and limit type. It
 * also checks how NearbyResult maps native error codes to ErrorType.
 */
package com.calvalio.droid.shared.model.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvalio.droid.shared.model.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A nearby route row: its direction keys, its equality and the text and paywall choices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearbyRouteTest {

    private static RouteDirection direction(String headsign) {
        // Only the headsign varies, so two directions built here with the same headsign hold equal
        // arguments.
        return new RouteDirection(null, headsign, null, null, null, null, null, null, null, "5", null, 0, false, false, false, null);
    }

    private static NearbyRoute route(long idRef, int current, int textColor, int paywall, RouteDirection... directions) {
        // The route's 42 supplies the prefix of its directions' global indices, and current is the
        // selected direction index.
        return new NearbyRoute(0, 0, idRef, 42, 1, "net", "10", "Ten", "brand", directions, current,
                new Colors(1), new Colors(2), new Colors(textColor), new Colors(3), new Colors(4), null, null, "10",
                null, null, false, false, false, false, "UTC", false, false, new Colors(5), 100, paywall);
    }

    @Test
    public void directionKeysAndEquality() {
        RouteDirection north = direction("North");
        RouteDirection south = direction("South");
        // The middle slot is left null, so a route can hold an empty direction position.
        NearbyRoute route = route(9, 1, 0xffffffff, 0, north, null, south);
        // A direction's global index is built once it is in the route: the route's 42, a bar, then
        // its slot. North in slot 0 gives "42|0" and south in slot 2 gives "42|2".
        assertEquals("42|0", north.getGlobalDirectionIndex());
        assertEquals("42|2", south.getGlobalDirectionIndex());
        assertNull(route.getDirectionAtIndex(1));
        // Past the end means the first slot; only -1 means none.
        assertSame(north, route.getDirectionAtIndex(7));
        assertNull(route.getDirectionAtIndex(-1));

        // Built from new but equal directions, this row must match, so equality compares
        // directions by value.
        NearbyRoute same = route(9, 1, 0xffffffff, 0, direction("North"), null, direction("South"));
        assertEquals(route, same);
        assertEquals(route.hashCode(), same.hashCode());
        // A different current direction (2 instead of 1) and a different id reference (10 instead
        // of 9) each break equality.
        assertNotEquals(route, route(9, 2, 0xffffffff, 0, direction("North"), null, direction("South")));
        assertNotEquals(route, route(10, 1, 0xffffffff, 0, direction("North"), null, direction("South")));
    }

    @Test
    public void textAndPaywallChoices() {
        // White text is chosen for a text colour of 0xffffffff and not for opaque black
        // 0xff000000.
        assertTrue(route(1, 0, 0xffffffff, 0, direction("A")).shouldUseWhiteAsTextColor());
        assertEquals(false, route(1, 0, 0xff000000, 0, direction("A")).shouldUseWhiteAsTextColor());
        // A paywall value of 2 dims the row to 0.6 alpha. An unknown value such as 9 gives limit
        // type NONE and full alpha 1.0.
        assertEquals(0.6f, route(1, 0, 0, 2, direction("A")).getPaywallAlpha(), 0);
        assertEquals(NearbyRoute.PaywallLimitType.NONE, route(1, 0, 0, 9, direction("A")).getPaywallLimitType());
        assertEquals(1.0f, route(1, 0, 0, 9, direction("A")).getPaywallAlpha(), 0);

        // Native error codes: 1.. pick the types in order, 99 is the flagship region, others none.
        assertEquals(ErrorType.values()[0], new NearbyResult(0, 1, null, null, true, -1).getError());
        assertEquals(ErrorType.REGION_IN_FLAGSHIP, new NearbyResult(0, 99, null, null, true, -1).getError());
        assertNull(new NearbyResult(0, 0, null, null, true, -1).getError());
        // Code n picks values()[n - 1], so 1 gives the first type and values().length lies one
        // past the last valid code, giving null like 0.
        assertNull(new NearbyResult(0, ErrorType.values().length, null, null, true, -1).getError());
    }
}
