/*
 * Checks that observeRoutesNear emits a stream of NearbyResult values, and that later calls on the
 * same service push more results into that same stream: an update, and toggles of the inactive
 * routes. nth waits for a given emission and checks that exactly that many have arrived, so an
 * unexpected extra emission fails the test. routes flattens the active and inactive services into
 * one list of NearbyRoute.
 */
package com.calvalio.droid.nearby.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calvalio.droid.shared.model.ErrorType;
import com.calvalio.droid.shared.model.cpp.NearbyResult;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen's nearby departures, loaded by NearbyRouteBusinessService from the sample feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearbyRouteBusinessServiceTest {
    private final NearbyRouteBusinessService service = new NearbyRouteBusinessService();

    /**
     * awaitCount returns once n values arrive or its timeout passes, and the equality check then
     * rejects both too few and too many.
     */
    private static NearbyResult nth(TestObserver<NearbyResult> observer, int n) {
        observer.awaitCount(n);
        observer.assertNoErrors();
        assertEquals(n, observer.valueCount());
        return observer.values().get(n - 1);
    }

    private static List<NearbyRoute> routes(NearbyResult result) {
        List<NearbyRoute> out = new ArrayList<>();
        // Active services come first and inactive ones follow, so a name list keeps that order.
        // The cast throws ClassCastException if a service is not a NearbyRoute.
        for (NearbyService[] group : new NearbyService[][]{result.getServices(), result.getInactives()}) {
            for (NearbyService s : group) out.add((NearbyRoute) s);
        }
        return out;
    }

    @Test
    public void linesAroundPeelWithTheirNextDepartures() {
        NearbyResult result = nth(service.observeRoutesNear(new LatLng(45.5008, -73.5750), false).test(), 1);
        assertNull(result.getError());
        assertEquals(NearbyResult.NEARBY, result.getType());
        List<String> names = new ArrayList<>();
        for (NearbyRoute route : routes(result)) {
            names.add(route.getDisplayShortName());
            for (RouteDirection direction : route.getDirections()) {
                // Every direction must stop at a Peel stop, so each listed line is reached from
                // Peel and not from some farther stop.
                assertTrue(direction.getStop().getName(), direction.getStop().getName().contains("Peel"));
            }
        }
        // The metro and the Sherbrooke bus stop at Peel; the Saint-Laurent bus is over 1 km away.
        assertEquals(List.of("1", "24"), names);
    }

    @Test
    public void regionErrorsUpdatesAndInactiveToggle() {
        // A point outside the feed's region gives a first result that carries REGION_UNSUPPORTED
        // rather than routes.
        assertEquals(ErrorType.REGION_UNSUPPORTED, nth(service.observeRoutesNear(new LatLng(10, 10), false).test(), 1).getError());

        TestObserver<NearbyResult> observer = service.observeRoutesNear(new LatLng(45.5153, -73.5609), false).test();
        NearbyResult first = nth(observer, 1);
        // Counts active plus inactive routes, so the merge below can be checked to lose or
        // duplicate none.
        int total = routes(first).size();
        assertTrue(total > 0);

        // The update reaches the original observer as its second value. Its type is UPDATE and it
        // has the same cpp reference, so the same underlying result is refreshed rather than a new
        // one made.
        service.updateRoutesNearAsync(0, 0, false, first).blockingAwait();
        NearbyResult update = nth(observer, 2);
        assertEquals(NearbyResult.UPDATE, update.getType());
        assertEquals(first.get_cppRef(), update.get_cppRef());

        // Toggling merges the inactive lines into the list, and toggling back splits them again.
        service.toggleInactiveRoutesAsync(null, first).blockingAwait();
        NearbyResult merged = nth(observer, 3);
        assertEquals(0, merged.getInactives().length);
        assertEquals(total, merged.getServices().length);
        // A second toggle with the same arguments undoes the first: the inactive count returns to
        // the first result's.
        service.toggleInactiveRoutesAsync(null, first).blockingAwait();
        assertEquals(first.getInactives().length, nth(observer, 4).getInactives().length);

        // A fresh observeRoutesNear at the same spot gets its own cpp reference, so results are
        // per subscription and not shared.
        NearbyResult other = nth(service.observeRoutesNear(new LatLng(45.5153, -73.5609), false).test(), 1);
        assertNotEquals(first.get_cppRef(), other.get_cppRef());
    }
}
