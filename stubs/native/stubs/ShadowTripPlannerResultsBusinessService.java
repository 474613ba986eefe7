package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.trip_planner.service.TripPlannerResultsBusinessService's
 * natives: the trip plans of the search its context came from (Searches), worked out by Feed.plan
 * between the picked origin and destination at the picked time.
 */
@Implements(className = "com.calvalio.droid.trip_planner.service.TripPlannerResultsBusinessService", isInAndroidSdk = false)
public class ShadowTripPlannerResultsBusinessService extends ShadowBasicViewModuleProtocolService {

    @Implementation
    protected long createProtocolFromBasicContext(long context) {
        Searches.Session s = Searches.of(context);
        long handle = ShadowBasicViewModuleProtocolService.newHandle();
        Searches.alias(handle, s);
        ShadowBasicViewModuleProtocolService.register(handle, s.screen(s::pushPlans));
        return handle;
    }

    @Implementation
    protected void createTripPlannerResultsObservable(long protocolHandle, CppValueCallback<TripPlannerResults> callback) {
        Searches.Session s = Searches.of(protocolHandle);
        s.plans = callback;
        s.pushPlans(); // a new listener gets the current plans, as the search's and its results' listeners get theirs
    }

    @Implementation
    protected void setDisplayAreaWidth(long protocolHandle, int displayWidth) {
    }

    @Implementation
    protected void cleanUp(long protocol) {
    }
}
