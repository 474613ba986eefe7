/*
 * Checks the instant travel-time estimate between two placemarks against the sample feed, both as
 * a number of seconds and as a Boolean stream. The synchronous call returns -1 when there is no
 * start or no plan. The stream emits true when an estimate exists and false otherwise. Its values
 * may need the main looper to run, so the await helper idles Robolectric's main looper while it
 * polls.
 */
package com.calvalio.droid.nearby.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calvalio.droid.shared.model.cpp.Placemark;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search bar's "home/work in N min", worked out by InstantETABusinessService over the sample feed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstantETABusinessServiceTest {
    private final InstantETABusinessService service = new InstantETABusinessService();
    private final Placemark atwater = new Placemark("Atwater", 45.48970, -73.58610);
    private final Placemark mcgill = new Placemark("McGill", 45.50400, -73.57150);
    private final Placemark nowhere = new Placemark("Elsewhere", 10.0, 10.0);

    /**
     * Polls up to 200 times with a 10 ms sleep, so it gives up after about 2 seconds; each round
     * idles the main looper so work queued there can deliver. If no value ever arrives,
     * values().get(0) throws and the test fails.
     */
    private static Boolean await(TestObserver<Boolean> observer) throws InterruptedException {
        for (int i = 0; i < 200 && observer.valueCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void etaBetweenTwoPlacesOfTheFeed() throws InterruptedException {
        int seconds = service.computeInstantETA(atwater, mcgill);
        // Between one minute and one hour, a loose bound that does not depend on the hour's
        // timetable.
        assertTrue("seconds " + seconds, seconds > 60 && seconds < 3600);
        assertTrue(await(service.observeInstantETA(atwater, mcgill).test()));
    }

    @Test
    public void noEtaWithoutAnEndOrAPlan() throws InterruptedException {
        assertEquals(-1, service.computeInstantETA(null, mcgill));
        // A placemark far outside the feed's area gives no plan, so the same -1 as a null start.
        assertEquals(-1, service.computeInstantETA(atwater, nowhere));
        assertEquals(Boolean.FALSE, service.observeInstantETA(atwater, null).blockingGet());
        assertEquals(Boolean.FALSE, await(service.observeInstantETA(atwater, nowhere).test()));
    }
}
