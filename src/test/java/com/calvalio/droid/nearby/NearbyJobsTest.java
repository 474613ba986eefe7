package com.calvalio.droid.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.service.NearbyRouteBusinessService;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.NearbyResult;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: the home screen started at Peel (45.5008,-73.5750) lists the lines near it, then those near a place chosen in search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // its own sandbox, as RouteDetailsJobsTest: the app's singletons keep an earlier run's location
public class NearbyJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TransitActivity main;

    @Before
    public void atPeel() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the date (the sandbox's starts near 0)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5008);
        here.setLongitude(-73.5750);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the app (its background work too) until the check passes, 15 s at most. */
    private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 150 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private NearbyScreen start() throws InterruptedException {
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        run(3);
        return (NearbyScreen) main.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    /** The rows the home screen lists, each as its texts (the line's name first). */
    private List<String> rows() {
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.screen).getView().findViewById(R.id.routes_recycler);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    /** The lines near a point, in the order NearbyRouteBusinessService gives them: those running, then the inactive ones. */
    private static List<String> linesNear(double lat, double lon) {
        NearbyResult result = new NearbyRouteBusinessService().observeRoutesNear(new LatLng(lat, lon), false).blockingFirst();
        List<String> out = new ArrayList<>();
        for (NearbyService[] group : new NearbyService[][]{result.getServices(), result.getInactives()}) {
            for (NearbyService s : group) out.add(((NearbyRoute) s).getDisplayShortName());
        }
        return out;
    }

    /** The lines of the list's route rows (each shows its stop), in the list's order. */
    private List<String> shownLines() {
        List<String> out = new ArrayList<>();
        for (String row : rows()) if (row.contains("|Stop: ")) out.add(row.substring(0, row.indexOf('|')));
        return out;
    }

    @Test
    public void homeListsTheLinesNearTheChosenPlace() throws InterruptedException {
        start();
        List<String> atPeel = linesNear(45.5008, -73.5750);
        await(() -> shownLines().equals(atPeel));
        assertEquals(atPeel, shownLines());
        for (String row : rows()) assertTrue(row, !row.contains("|Stop: ") || row.matches(".*\\|\\d+\\|minutes?\\|.*"));

        // a place chosen in search (SearchScreen hands it to the activity): the list follows it
        List<String> atMontRoyal = linesNear(45.5233, -73.5850);
        main.setCurrentPlacemark(new Placemark("Mont-Royal", 45.5233, -73.5850));
        await(() -> shownLines().equals(atMontRoyal));
        assertNotEquals(atPeel, atMontRoyal);
        assertEquals(atMontRoyal, shownLines());
    }
}
