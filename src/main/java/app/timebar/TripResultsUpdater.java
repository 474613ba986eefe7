package app.timebar;

import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults;

import io.reactivex.functions.Function;

// Applies the emitted Long value to the held results and passes the same results on.
public final class TripResultsUpdater implements Function {
    public final TripPlannerResults results;

    public TripResultsUpdater(TripPlannerResults results) {
        this.results = results;
    }

    @Override
    public final Object apply(Object o) {
        TripPlannerResults u = results;
        // Throws ClassCastException unless the emitted value is a Long; null is passed along
        // unchanged.
        TripPlannerResultsViewModel.passResults(u, (Long) o);
        // Emits the same held instance, not a copy.
        return u;
    }
}
