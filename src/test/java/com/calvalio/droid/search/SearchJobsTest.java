package com.calvalio.droid.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.JobTests;
import com.calvalio.droid.choose_on_map.ChooseOnMapScreen;
import com.calvalio.droid.favorite.FavoriteEditorBottomSheet;
import com.calvalio.droid.searchResults.adapter.cells.SearchActionableCard;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCardCell;
import com.calvalio.droid.shared.ui.SwipeRevealLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShadowTransitLib;

/** From the main screen's floating search bar: places and trip plans, a point chosen on the map, home saved and renamed. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private TransitActivity main;

    /** The app started downtown with no favourite (the native stand-in's state outlives a test), then the search bar tapped. */
    @Before
    public void start() throws Exception {
        ShadowTransitLib.favorites().clear();
        JobTests.locateAt(45.5040, -73.5715);
        main = Robolectric.buildActivity(TransitActivity.class).setup().get();
        run(1000);
        View bar = screen().requireView().findViewById(R.id.search_container_layout);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        await(SearchScreen.class, s -> s.contains("Choose on map"));
        run(1200);
    }

    @After
    public void forgetFavorites() {
        ShadowTransitLib.favorites().clear();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    /** The visible views, depth first. */
    private static List<View> views(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            CharSequence t = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (t != null) out.add(t.toString());
        }
        return out;
    }

    /** Lets ms pass on the app's clock and the real one alike (the result list holds rows after its first for a second of both). */
    private static void run(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /** Runs the app (its background work too) until what is looked for is there. */
    private static <T> T until(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            run(25);
            T t = found.get();
            if (t != null) return t;
        }
        return null;
    }

    private List<String> await(Class<?> screenClass, Predicate<List<String>> check) throws InterruptedException {
        List<String> shown = until(() -> screenClass.isInstance(screen()) && screen().getView() != null && check.test(texts(screen().getView())) ? texts(screen().getView()) : null);
        assertNotNull(screen() + ": " + (screen().getView() != null ? texts(screen().getView()) : ""), shown);
        return shown;
    }

    /** Taps the nearest clickable view holding the visible text. */
    private void tap(String text) {
        JobTests.tap(views(screen().requireView(), new ArrayList<>()).stream()
                .filter(c -> c instanceof TextView && ((TextView) c).getText().toString().equals(text)).findFirst().get());
    }

    private EditText field(int id) {
        return screen().requireView().findViewById(id);
    }

    /** Whether the user sees some of v (shown, and not moved off the screen). */
    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private void planTo(String typed, String place) throws InterruptedException {
        field(R.id.singleSearchEditText).setText(typed);
        await(SearchScreen.class, s -> s.contains(place));
        tap(place);
        await(SearchScreen.class, s -> s.contains("Leave now"));
    }

    @Test
    public void typedNamesListPlacesAndTwoPlacesGivePlansThatFollowTheChosenTime() throws Exception {
        List<String> empty = texts(screen().requireView());
        assertTrue(empty.toString(), empty.containsAll(List.of("Favorites", "Add home", "Add work", "Choose on map")));
        field(R.id.singleSearchEditText).setText("mcgill");
        List<String> found = await(SearchScreen.class, s -> s.contains("Université McGill"));
        assertTrue(found.toString(), found.containsAll(List.of("McGill", "845 Rue Sherbrooke Ouest")) && !found.contains("Atwater"));
        field(R.id.singleSearchEditText).setText("zzz");
        await(SearchScreen.class, s -> s.contains("No place matches \"zzz\"")); // the message row shows the message

        planTo("berri", "Berri-UQAM");
        assertEquals("Your location|Berri-UQAM", field(R.id.editOrigin).getText() + "|" + field(R.id.editDestination).getText());
        tap("Leave now");
        DialogFragment picker = until(() -> (DialogFragment) screen().getChildFragmentManager().findFragmentByTag("dateTimePicker"));
        Dialog dialog = until(picker::getDialog);
        dialog.findViewById(R.id.picker_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertNotNull("8:00 in the feed's zone", until(() -> texts(dialog.getWindow().getDecorView()).contains("8:00 AM") ? true : null));
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // the chosen time shows at once, the plans from it when the core has planned again
        await(SearchScreen.class, s -> s.contains("Leave at 8:00") && s.stream().anyMatch(t -> t.matches("8:0\\d – .*, by .*")));
        // from a place no stop is within 1 km of, each plan walks on to the nearest one (Atwater, 16 min) first
        field(R.id.editOrigin).setText("marche");
        await(SearchScreen.class, s -> s.contains("Marché Atwater"));
        tap("Marché Atwater");
        await(SearchScreen.class, s -> s.stream().filter(t -> t.matches("8:\\d\\d – .*, .*")).map(t -> t.matches(".*, (1[7-9]|[2-9]\\d) min, by .*"))
                .reduce(Boolean::logicalAnd).orElse(false));
    }

    @Test
    public void aPointChosenOnTheMapBecomesTheOrigin() throws Exception {
        planTo("berri", "Berri-UQAM");
        await(SearchScreen.class, s -> s.stream().anyMatch(t -> t.contains(", walk"))); // Berri-UQAM is 1.5 km from the device: one plan walks it
        field(R.id.editOrigin).setText("");
        await(SearchScreen.class, s -> s.contains("Choose on map") && !s.contains("Leave now"));
        tap("Choose on map");
        ChooseOnMapScreen chooser = until(() -> screen() instanceof ChooseOnMapScreen && ((ChooseOnMapScreen) screen()).getMap() != null ? (ChooseOnMapScreen) screen() : null);
        await(ChooseOnMapScreen.class, s -> s.contains("45.504000, -73.571500")); // the map opened where the user is, then the user moves it
        chooser.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.4801, -73.5771)));
        await(ChooseOnMapScreen.class, s -> s.contains("45.480100, -73.577100") && s.contains("Set as starting point"));
        chooser.requireView().findViewById(R.id.floatingBar).performClick();
        await(SearchScreen.class, s -> s.contains("Leave now"));
        assertEquals("45.4801, -73.5771|Berri-UQAM", field(R.id.editOrigin).getText() + "|" + field(R.id.editDestination).getText());
        run(1200);
        List<String> plans = texts(screen().requireView()); // the plans from the chosen point, 4 km away: none walks it all
        assertTrue(plans.toString(), plans.stream().noneMatch(t -> t.contains(", walk")));
        assertTrue("the search whole again", onScreen(field(R.id.editOrigin)) && onScreen(screen().requireView().findViewById(R.id.timebarContainer)));
        View header = screen().requireView().findViewById(R.id.appBarLayout), row = screen().requireView().findViewById(R.id.optionRow);
        int[] h = new int[2], r = new int[2];
        header.getLocationOnScreen(h);
        row.getLocationOnScreen(r);
        assertTrue("the plans' Leave now row below the header", r[1] >= h[1] + header.getHeight());
    }

    @Test
    public void aPlaceSavedAsHomeShowsInTheFavorites() throws Exception {
        Fragment search = screen();
        tap("Add home");
        await(SearchScreen.class, s -> screen() != search);
        run(1200);
        field(R.id.singleSearchEditText).setText("gare");
        await(SearchScreen.class, s -> s.contains("Gare Centrale"));
        tap("Gare Centrale");
        FavoriteEditorBottomSheet sheet = until(() -> (FavoriteEditorBottomSheet) screen().getChildFragmentManager().findFragmentByTag("editorBottomSheet"));
        until(() -> sheet.getView() != null && texts(sheet.getView()).contains("Gare Centrale") ? true : null);
        save(sheet, "Home");
        List<String> favorites = await(SearchScreen.class, s -> s.contains("HOME") && s.contains("Home")); // the list may show the place before its new name
        assertTrue(favorites.toString(), screen() == search && favorites.containsAll(List.of("Home", "Add work")) && !favorites.contains("Add home"));
        // the core syncs it to the user's Firestore collection
        assertEquals("Home", com.google.firebase.firestore.FirebaseFirestore.getInstance().collection(ShadowTransitLib.favoritesPath())
                .get(com.google.firebase.firestore.Source.CACHE).getResult().getDocuments().get(0).getData().get("name"));
        run(1200);
        View home = JobTests.find(screen().requireView(), v -> v.getId() == R.id.mainView && "Home".contentEquals(v.getContentDescription()));
        assertTrue("the search whole again", onScreen(field(R.id.singleSearchEditText)) && onScreen(home));

        home.performLongClick(); // the favourite's edit: the editor, named as saved, renames it
        FavoriteEditorBottomSheet editor = until(() -> (FavoriteEditorBottomSheet) screen().getChildFragmentManager().findFragmentByTag("editorBottomSheet"));
        until(() -> editor.getView() != null && texts(editor.getView()).contains("Edit favorite") ? true : null);
        save(editor, "Maison");
        List<String> renamed = await(SearchScreen.class, s -> s.contains("Maison"));
        assertTrue(renamed.toString(), !renamed.contains("Home") && renamed.contains("HOME"));
    }

    /** The user names the place in the favourite's editor and taps Save once the typed name has reached the core (a background thread). */
    private static void save(FavoriteEditorBottomSheet editor, String name) throws InterruptedException {
        ((EditText) editor.requireView().findViewById(R.id.editText)).setText(name);
        run(300);
        editor.requireView().findViewById(R.id.saveButton).performClick();
    }

    /** A card row with a second value (as the core may send a saved place) is free to swipe aside to its action. */
    @Test
    public void aCardWithASecondValueIsFreeToSwipeToItsAction() {
        RecyclerView list = screen().requireView().findViewById(R.id.simple_recycler_view);
        SearchActionableCard card = (SearchActionableCard) list.getAdapter().createViewHolder(list, 5); // the list's card row
        card.bind(new SearchResultsActionableCardCell(new Colors(0xFFFFFFFF), null, null, null, 1, -1, null, "Home", "HOME", 4, -1, 2, "Edit Home", "Home"),
                id -> kotlin.Unit.INSTANCE);
        assertTrue("the row's drag is free", !((SwipeRevealLayout) card.itemView.findViewById(R.id.swipeRevealLayout)).isDragLocked());
    }

    /** Directions between two places as a map point asks for them (NearbyPlacemarkLayer's call): the new search, once it shows what is checked. */
    private List<String> directions(Placemark from, Placemark to, Predicate<List<String>> check) throws InterruptedException {
        Fragment search = screen();
        com.calvalio.droid.shared.TransitApp.getComponent().screenNavigator().showSearchFromAnalytics(null, AnalyticsSource.Source.NEARBY_MAP,
                AnalyticsSource.TripPlanner.MAP_ACTION, from, to, null);
        return await(SearchScreen.class, s -> screen() != search && check.test(s));
    }

    /** Directions to a map point from a place without coordinates: only the destination is kept. */
    @Test
    public void aTripFromAPlaceWithoutCoordinatesAsksForTheOrigin() throws Exception {
        directions(new Placemark("Nowhere", 0, -1), new Placemark("McGill", 45.50400, -73.57150), s -> s.contains("McGill") && s.contains("Current location"));
        assertEquals("|McGill", field(R.id.editOrigin).getText() + "|" + field(R.id.editDestination).getText());
    }

    /** A trip the feed can't carry (to Québec, over 2.5 km from every stop): the core's notice row says that no trip was found. */
    @Test
    public void aTripWithNoPlanShowsTheNoticeRow() throws Exception {
        directions(new Placemark("McGill", 45.50400, -73.57150), new Placemark("Québec", 46.8139, -71.2080), s -> s.contains("Leave now") && s.contains("No trip found"));
    }
}
