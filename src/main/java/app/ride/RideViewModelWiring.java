/*
 * Static setters that assign RideViewModel's three protected dependency fields from within the
 * same package, each replacing whatever the field held before.
 */
package app.ride;

import nearby.rideshare.RideshareSource;

import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.util.CalendarEventsManager;

public final class RideViewModelWiring {

    public static void setCalendarEventsManager(RideViewModel viewModel, CalendarEventsManager manager) {
        viewModel.calendarEventsManager = manager;
    }

    public static void setRideshareTracker(RideViewModel viewModel, ScreenNavigator tracker) {
        viewModel.rideshareTracker = tracker;
    }

    public static void setRideshareRepository(RideViewModel viewModel, RideshareSource repository) {
        viewModel.rideshareRepository = repository;
    }
}
