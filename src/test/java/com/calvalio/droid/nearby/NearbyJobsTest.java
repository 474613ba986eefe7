package com.calvalio.droid.nearby;

import static com.calvalio.droid.JobTests.allTexts;
import static com.calvalio.droid.JobTests.await;
import static com.calvalio.droid.JobTests.find;
import static com.calvalio.droid.JobTests.locateAt;
import static com.calvalio.droid.JobTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.banner.service.BannerBusinessService;
import com.calvalio.droid.nearby.service.InstantETABusinessService;
import com.calvalio.droid.nearby.service.NearbyRouteBusinessService;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.NearbyResult;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.ui.FloatingSearchBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.JsPackageStandIn;
import stubs.ShadowTransitLib;

/** The home screen at Peel (45.5008,-73.5750), its search bar, and a bike station on its map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // its own sandbox, as RouteDetailsJobsTest: the app's singletons keep an earlier run's location
public class NearbyJobsTest {
    private TransitActivity main;

    @Before
    public void atPeel() {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows the date (the sandbox's starts near 0)
        locateAt(45.5008, -73.5750);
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
        for (int i = 0; i < list.getChildCount(); i++) out.add(allTexts(list.getChildAt(i)));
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
        await("the lines near Peel: " + atPeel, () -> shownLines().equals(atPeel));
        for (String row : rows()) assertTrue(row, !row.contains("|Stop: ") || row.matches(".*\\|\\d+\\|minutes?\\|.*"));

        // a place chosen in search (SearchScreen hands it to the activity): the list follows it
        List<String> atMontRoyal = linesNear(45.5233, -73.5850);
        main.setCurrentPlacemark(new Placemark("Mont-Royal", 45.5233, -73.5850));
        await("the lines near Mont-Royal: " + atMontRoyal, () -> shownLines().equals(atMontRoyal));
        assertNotEquals(atPeel, atMontRoyal);
    }

    @Test
    public void searchBarShowsTheTimeToWork() throws InterruptedException {
        ShadowTransitLib.favorites().add(new ShadowTransitLib.Favorite("Work", 45.51530, -73.56090, 2, 0));
        FloatingSearchBar bar = start().getView().findViewById(R.id.floating_search_bar);
        TextView eta = bar.findViewById(R.id.eta_time);
        await("the time to a destination", () -> bar.getTo() != null && eta.getText().toString().matches("\\d+ .*"));
        assertEquals("Work", bar.getTo().getName());
        // the feed's ETA (Work is 2 km away: a walk at least) counted again just after the bar's: a minute may have ticked by
        int minutes = new InstantETABusinessService().computeInstantETA(bar.getFrom(), bar.getTo()) / 60;
        int shown = Integer.parseInt(eta.getText().toString().split(" ")[0]);
        assertTrue(eta.getText() + " for " + minutes, shown == minutes || shown == minutes + 1);
    }

    /** The Peel / De Maisonneuve bike station's marker on the map, once placed. */
    private static View station(ViewGroup map) {
        for (int i = 0; i < map.getChildCount(); i++) {
            Object tag = map.getChildAt(i).getTag();
            if (tag instanceof MapLayerPlacemark && ((MapLayerPlacemark) tag).getId().equals("s2")) return map.getChildAt(i);
        }
        return null;
    }

    @Test
    public void stationOnTheMapOpensItsSheetAndAnUnlockCode() throws Exception {
        // the bike operator's package reports the user signed in, allowed to unlock
        TransitLib.setServiceState(new SharingSystemIdentifier(7, -1, "velo-partage"), new JSONObject().put("signed_in", true).put("can_unlock", true));
        ViewGroup map = start().getView().findViewById(R.id.animatedMap);
        await("the station's marker", () -> station(map)).performClick();
        View sheet = await("the station's sheet", () -> main.getPlacemarkActionSheet() != null
                && allTexts(main.getPlacemarkActionSheet().getView()).startsWith("Peel / De Maisonneuve|Vélo Partage") ? main.getPlacemarkActionSheet().getView() : null);
        sheet.findViewById(R.id.title).performClick(); // expands: one button per action the operator allows
        ViewGroup actions = sheet.findViewById(R.id.placemark_actions);
        assertEquals("Unlock a bike|", allTexts(actions).replaceAll("\\|+", "|"));
        actions.getChildAt(0).findViewById(R.id.constraintContainer).performClick();
        View unlock = sheet.findViewById(R.id.unlock_code_view);
        await("the unlock code", () -> unlock.getVisibility() == View.VISIBLE);
        assertTrue(allTexts(unlock), ((TextView) unlock.findViewById(R.id.unlockCode)).getText().toString().matches("\\d{5}"));
    }

    /** Taps the selected station's marker again (the map hands the tap to the app's marker-click listener); the actions its sheet then lists. */
    private String actionsOnceTappedAgain(ViewGroup actions) {
        View before = actions.getChildAt(0);
        GoogleMap gm = ((BaseMapScreen) main.getSupportFragmentManager().findFragmentById(R.id.screen)).getMap();
        for (Marker m : gm.getMarkers()) {
            if (m.getTag() instanceof MapLayerPlacemark) ReflectionHelpers.<GoogleMap.OnMarkerClickListener>getField(gm, "onMarkerClickListener").onMarkerClick(m);
        }
        await("the sheet's actions listed again", () -> actions.getChildAt(0) != before);
        return allTexts(actions).replaceAll("\\|+", "|");
    }

    /** The operator's page its package shows in the web flow dialog, once it has its sign-in form. */
    private static WebView signInPage() {
        return await("the operator's sign-in page", () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            WebView page = shown == null || !shown.isShowing() ? null : (WebView) find(shown.getWindow().getDecorView(), WebView.class::isInstance);
            return page != null && String.valueOf(JsPackageStandIn.shown(page)).contains("[Sign in]") ? page : null;
        });
    }

    @Test
    public void stationSignInThroughTheOperatorsPackageOffersUnlock() throws Exception {
        ViewGroup map = start().getView().findViewById(R.id.animatedMap);
        await("the station's marker", () -> station(map)).performClick();
        View sheet = await("the station's sheet", () -> main.getPlacemarkActionSheet() != null ? main.getPlacemarkActionSheet().getView() : null);
        sheet.findViewById(R.id.title).performClick();
        ViewGroup actions = sheet.findViewById(R.id.placemark_actions);
        assertEquals("Sign in|", allTexts(actions).replaceAll("\\|+", "|"));

        // an empty name: the package refuses it on its page, and the user cancels
        actions.getChildAt(0).findViewById(R.id.constraintContainer).performClick();
        WebView page = signInPage();
        assertTrue(JsPackageStandIn.choose(page, "Sign in"));
        assertTrue(JsPackageStandIn.shown(page), JsPackageStandIn.shown(page).contains("Enter your name to sign in."));
        JsPackageStandIn.choose(page, "Cancel");
        await("the page closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sign in|", actionsOnceTappedAgain(actions));

        // a rider's name: the package reports the sign-in, and the layer then offers unlock
        actions.getChildAt(0).findViewById(R.id.constraintContainer).performClick();
        page = signInPage();
        JsPackageStandIn.choose(page, "Name=sam");
        JsPackageStandIn.choose(page, "Sign in");
        await("the page closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unlock a bike|", actionsOnceTappedAgain(actions));
    }

    /** The device's calendar: one event at an address, from in an hour to in two. */
    public static class Calendar extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor events = new android.database.MatrixCursor(projection);
            events.addRow(new Object[]{"1", "Lunch", "Marché Jean-Talon", System.currentTimeMillis() + 3600000, System.currentTimeMillis() + 7200000});
            return events;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The user lets the home screen read a calendar with an event at an address: the screen goes on at once, the address looked up aside (the sandbox's geocoder answers after 15 s). */
    @Test
    public void allowingTheCalendarDoesNotHoldTheHomeScreen() throws InterruptedException {
        NearbyScreen home = start();
        Robolectric.setupContentProvider(Calendar.class, android.provider.CalendarContract.AUTHORITY);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR);
        long start = System.nanoTime();
        home.onRequestPermissionsResult(80, new String[]{android.Manifest.permission.READ_CALENDAR}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
    }

    @Test
    public void flagshipRegionLeavesTheListToTheOtherApp() throws InterruptedException {
        start();
        await("the lines near Peel", () -> !shownLines().isEmpty());
        BannerBusinessService.onBannerChanged(new Banner[0], true); // the core: this region has its own app
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.screen).getView().findViewById(R.id.routes_recycler);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
