package com.calvalio.droid.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calvalio.droid.choose_on_map.service.ChooseOnMapBusinessService;
import com.calvalio.droid.favorite.service.FavoriteEditorBusinessService;
import com.calvalio.droid.search.service.SearchBusinessService;
import com.calvalio.droid.searchResults.service.SearchResultsBusinessService;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.FavoriteEditor;
import com.calvalio.droid.shared.model.cpp.NavigationEvent;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.search.Search;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsActionableCell;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsCell;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlanCell;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults;
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.TripPlannerTimePicker;
import com.calvalio.droid.trip_planner.service.TripPlannerResultsBusinessService;
import com.calvalio.droid.trip_planner_time_picker.service.TripPlannerTimePickerBusinessService;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.observers.TestObserver;
import kotlin.Pair;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ShadowTransitLib;

/** Jobs 5, 6 and 7: the search screen's services over the sample feed (search, trip plans, choose on map, favourites). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchJobsTest {
    private static final ZoneId FEED_ZONE = ZoneId.of("America/Toronto");
    private final CoroutineDispatcher now = Dispatchers.getUnconfined();
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(now);
    private SearchBusinessService search;
    private SearchResultsBusinessService results;
    private TestObserver<Search> bar;
    private TestObserver<SearchResultsSection[]> list;
    private TestObserver<NavigationEvent> navigation;
    private Pair<Long, Long> contexts;

    private static <T> T last(TestObserver<T> observer) {
        shadowOf(Looper.getMainLooper()).idle();
        observer.assertNoErrors();
        return observer.values().get(observer.valueCount() - 1);
    }

    private void open(long context) {
        search = new SearchBusinessService(scope, now);
        results = new SearchResultsBusinessService(scope, now);
        search.createProtocolIfNeeded(context);
        bar = search.searchObservable().test();
        navigation = search.getNavigationEvents().test();
        TestObserver<Pair<Long, Long>> c = search.getContextInitializers().test();
        search.prepareView();
        contexts = last(c);
        results.ensureSearchResultsProtocol(contexts.getFirst(), 57);
        list = results.createSearchResultsViewModelObservable().test();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        for (SearchResultsSection s : last(list)) for (SearchResultsCell c : s.getCells()) out.add(c.getTitle() + "|" + c.getSubtitle());
        return out;
    }

    private void pick(int field, String typed, String title) {
        search.editSearchText(field, typed);
        for (SearchResultsSection s : last(list)) {
            for (SearchResultsCell c : s.getCells()) {
                if (title.equals(c.getTitle())) {
                    results.userPerformedAction(((SearchResultsActionableCell) c).getHandle());
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError(title + " not listed for " + typed + ": " + titles());
    }

    @Test
    public void typingListsPlacesAndTwoPlacesGiveTripPlansThatFollowTheChosenTime() {
        open(42L);
        assertEquals(1, last(bar).getSearchTextFields().length);
        search.editSearchText(0, "mcgill");
        List<String> found = titles();
        assertTrue(found.toString(), found.contains("McGill|") && found.contains("Université McGill|845 Rue Sherbrooke Ouest"));
        assertFalse(found.toString(), found.toString().contains("Atwater"));
        search.editSearchText(0, "zzz");
        assertEquals(List.of("null|No place matches \"zzz\""), titles());
        search.editSearchText(0, "");
        assertTrue(titles().contains("Choose on map|"));

        pick(0, "berri", "Berri-UQAM");
        Search twoFields = last(bar);
        assertEquals(Search.TripPlannerVisibilityState.VISIBLE, twoFields.getTripPlannerVisibility());
        assertEquals("Berri-UQAM", twoFields.getSearchTextFields()[1].getText());
        assertTrue("origin asked next", twoFields.getSearchTextFields()[0].isEnabled());
        pick(0, "atwater", "Atwater");
        assertEquals("Atwater", last(bar).getSearchTextFields()[0].getText());

        TripPlannerResultsBusinessService trip = new TripPlannerResultsBusinessService(scope, now);
        trip.createProtocolIfNeeded(contexts.getSecond());
        TestObserver<TripPlannerResults> plans = trip.observeTripPlannerResults().test();
        trip.prepareViewForWidth(328);
        TripPlannerResults leaveNow = last(plans);
        assertEquals("Leave now", leaveNow.getTimeSettingsButton());

        trip.userPerformedAction(leaveNow.getLastDeparture());
        NavigationEvent settings = last(navigation);
        assertEquals("ShowTimeSettings", settings.getType());
        TripPlannerTimePickerBusinessService picker = new TripPlannerTimePickerBusinessService(scope, now);
        picker.createProtocolIfNeeded(settings.getTimestamp());
        TestObserver<TripPlannerTimePicker> pickers = picker.createTripPlannerTimePickerObservable().test();
        ZonedDateTime tomorrow = LocalDate.now(FEED_ZONE).plusDays(1).atStartOfDay(FEED_ZONE);
        picker.setDate(Date.from(tomorrow.plusHours(8).toInstant()));
        picker.userPerformedAction(last(pickers).getSelectedTime());
        TripPlannerResults morning = last(plans);
        assertEquals("Leave at 8:00", morning.getTimeSettingsButton());
        TripPlanCell firstMorning = (TripPlanCell) morning.getTripPlannerCells()[0];
        assertTrue(firstMorning.getLeftText(), firstMorning.getLeftText().startsWith("8:"));
        assertTrue(firstMorning.getTimebar().getLegs().length > 0);

        picker.setDate(Date.from(tomorrow.plusHours(17).toInstant()));
        picker.userPerformedAction(last(pickers).getSelectedTime());
        TripPlanCell firstEvening = (TripPlanCell) last(plans).getTripPlannerCells()[0];
        assertTrue(firstEvening.getLeftText(), firstEvening.getLeftText().startsWith("17:"));
    }

    @Test
    public void aPointChosenOnTheMapBecomesTheOrigin() {
        open(43L);
        pick(0, "peel", "Peel");
        search.editSearchText(0, "");
        pick(0, "", "Choose on map");
        NavigationEvent map = last(navigation);
        assertEquals("ShowChooseOnMap", map.getType());
        ChooseOnMapBusinessService chooser = new ChooseOnMapBusinessService(scope, now);
        chooser.createProtocolIfNeeded(map.getTimestamp());
        TestObserver<NavigationEvent> closed = chooser.createNavigationObservable().test();
        chooser.sendSelectedPlacemark(new Placemark("Marché Atwater", 45.48010, -73.57710));
        assertEquals("Dismiss", last(closed).getType());
        assertEquals("Marché Atwater", last(bar).getSearchTextFields()[0].getText());
        assertEquals("Peel", last(bar).getSearchTextFields()[1].getText());
    }

    @Test
    public void aPlaceSavedAsHomeShowsInTheFavorites() {
        open(SearchBusinessService.Companion.createFavoriteContextFor(AnalyticsSource.Source.PROFILE, Placemark.FavoriteType.HOME));
        pick(1, "gare", "Gare Centrale");
        NavigationEvent dialog = last(navigation);
        assertEquals("ShowAddToFavoriteDialog", dialog.getType());
        FavoriteEditorBusinessService editor = new FavoriteEditorBusinessService(scope, now);
        editor.createProtocolIfNeeded(dialog.getTimestamp());
        TestObserver<FavoriteEditor> model = editor.createFavoriteEditorObservable().test();
        assertEquals(0, last(editor.createFavoriteEditorListObservable().test()).getSelectedIndex());
        editor.nameChanged("Home");
        editor.userPerformedAction(last(model).getPlacemarkId());
        assertEquals(1, ShadowTransitLib.favorites().size());

        open(44L);
        assertTrue(titles().toString(), titles().contains("Home|HOME"));
    }
}
