/*
 * Drives fetchInstantETA end to end under Robolectric. With no device fix, the widget text asks
 * the user to turn on location. Once a fix is planted in the shadowed transit library, the widget
 * names the destination and shows a fixed walking time. Changing either the destination or the
 * travel mode must then change the ETA text. The fetch helper polls the Rx result and pumps the
 * main looper between polls, so work posted there can run before the value is read.
 */
package com.calvalio.droid.widget.eta_widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.WidgetSize;
import com.calvalio.droid.shared.model.cpp.widget.InstantETAWidget;
import com.calvalio.droid.shared.model.cpp.widget.TravelMode.TravelModeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.observers.TestObserver;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import stubs.ShadowTransitLib;

/** The ETA widget's data call: time from the device to the widget's destination, per travel mode. */
@RunWith(RobolectricTestRunner.class)
public class InstantETAWidgetBusinessServiceTest {

    private static InstantETAWidget fetch(InstantETAWidgetBusinessService service, Placemark to, TravelModeType mode)
            throws InterruptedException {
        TestObserver<InstantETAWidget> observer = service.fetchInstantETA(to, mode, 4, WidgetSize.SMALL).test();
        // This polls at most 250 times at 20 ms, about 5 s in all, and stops as soon as one value
        // arrives; a slower result fails the check below rather than hanging.
        for (int i = 0; i < 250 && observer.valueCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Each fetch must emit exactly one value; zero emissions or more than one fails the test.
        return observer.assertValueCount(1).values().get(0);
    }

    @Test
    public void etaDependsOnLocationDestinationAndMode() throws InterruptedException {
        InstantETAWidgetBusinessService service =
                new InstantETAWidgetBusinessService(GlobalScope.INSTANCE, Dispatchers.getDefault());
        service.ensureLoaderRef("/tmp");
        Placemark berri = new Placemark("Berri-UQAM", 45.51530, -73.56090);

        // No fix has been planted yet, so this first fetch yields the location prompt instead of a
        // time.
        assertEquals("Turn on location", fetch(service, berri, TravelModeType.WALKING).getEtaText());

        // This plants a device fix by reflection on the shadow's static field, stamped with the
        // current time; every later fetch in this test uses it.
        ReflectionHelpers.setStaticField(ShadowTransitLib.class, "userFix",
                new ShadowTransitLib.Fix(45.48970, -73.58610, 0, 5, System.currentTimeMillis(), 0, false));
        InstantETAWidget walk = fetch(service, berri, TravelModeType.WALKING);
        assertEquals("Berri-UQAM", walk.getDescription());
        // About 3.5 km at walking speed.
        assertEquals("44 min", walk.getEtaText());
        // Peel lies between the fix and Berri-UQAM in both latitude and longitude, so its walk is
        // shorter and its text must differ.
        InstantETAWidget closer = fetch(service, new Placemark("Peel", 45.50080, -73.57500), TravelModeType.WALKING);
        assertNotEquals(walk.getEtaText(), closer.getEtaText());
        // The fix and destination are the same as the first walk and only the mode changes, so any
        // difference in the text comes from the mode.
        assertNotEquals(walk.getEtaText(), fetch(service, berri, TravelModeType.PUBLIC_TRANSIT).getEtaText());
    }
}
