/*
 * Uses the stub feed's first route in direction 0, with its first stop as the boarding stop.
 * StopListViewModel must offer every later stop with none selected. Selecting index 1 must record
 * the stop two places after boarding in the shadowed service. A new view model for the same
 * context must show that choice again, and an unknown context must yield no stops. The load helper
 * idles the main looper so posted emissions are collected before it returns.
 */
package stoplist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calvalio.droid.shared.model.cpp.schedule.DestinationStop;
import com.calvalio.droid.shared.model.cpp.schedule.StopItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.Feed;
import stubs.ShadowSetDestinationStopBusinessService;

/** The stops after the boarding stop are offered, and the one picked is remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DestinationStopTest {

    private static List<DestinationStop> load(StopListViewModel viewModel, long context) {
        viewModel.loadDestinationStops(context);
        List<DestinationStop> got = new ArrayList<>();
        // Errors are swallowed here, so a failed load shows up only as an empty list.
        viewModel.getDestinationStops().subscribe(got::add, e -> {});
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void destinationIsOfferedChosenAndRemembered() {
        Feed.Route route = Feed.get().routes().get(0);
        List<Feed.Stop> stops = Feed.get().stopsOf(route.id(), 0);
        // Packs the route, direction and boarding stop into the single long that the view model
        // loads from.
        long context = ShadowSetDestinationStopBusinessService.destinationContext(route.id(), 0, stops.get(0).id());

        StopListViewModel viewModel = new StopListViewModel();
        DestinationStop first = load(viewModel, context).get(0);
        // The boarding stop is left out, so a route with 5 stops offers 4 items, starting at
        // stops[1].
        assertEquals(stops.size() - 1, first.getItineraryItems().length);
        assertEquals(stops.get(1).name(), ((StopItem) first.getItineraryItems()[0]).getName());
        assertEquals(DestinationStop.NO_SELECTED_DESTINATION, first.getSelectedItemIndex());

        // Offered item 1 is the second stop after boarding, which is stops[2] because the offer
        // starts at stops[1].
        viewModel.selectDestination(1);
        assertEquals(stops.get(2).id(), ShadowSetDestinationStopBusinessService.destination(route.id(), 0, stops.get(0).id()));
        // Opened again for the same trip, the chosen stop comes back selected.
        assertEquals(1, load(new StopListViewModel(), context).get(0).getSelectedItemIndex());
        // An unknown context gives an error, not stops.
        assertEquals(0, load(new StopListViewModel(), 12345L).size());
    }
}
