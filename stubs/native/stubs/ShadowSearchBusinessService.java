package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.google.gson.Gson;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.search.service.SearchBusinessService's natives:
 * the search bar's protocol, over the plain session in Searches (what is typed, the picked places,
 * the results and trip planner contexts it hands to the screen).
 */
@Implements(className = "com.calvalio.droid.search.service.SearchBusinessService", isInAndroidSdk = false)
public class ShadowSearchBusinessService extends ShadowBasicViewModuleProtocolService {

    @Implementation
    protected long createProtocolFromBasicContext(long contextRef) {
        Searches.Session s = Searches.of(contextRef);
        ShadowBasicViewModuleProtocolService.register(s.handle, s.screen(() -> {
            s.pushSearch();
            s.pushContexts();
        }));
        return s.handle;
    }

    @Implementation
    protected void createSearchViewModelObservable(long contextRef,
            CppValueCallback<com.calvalio.droid.shared.model.cpp.search.Search> callback) {
        Searches.Session s = Searches.of(contextRef);
        s.searchCallback = callback;
        s.pushSearch();
    }

    @Implementation
    protected void createContextInitializerObservable(long contextRef, CppTwoValueCallback<Long, Long> callback) {
        Searches.Session s = Searches.of(contextRef);
        s.contextsCallback = callback;
        s.pushContexts();
    }

    @Implementation
    protected void createNavigationEventObservable(long contextRef, CppTwoValueCallback<String, Long> callback) {
        Searches.of(contextRef).navigation = callback;
    }

    /** Typing in a field forgets the place picked for it and lists what matches the new text. */
    @Implementation
    protected void editingSearchTextField(long contextRef, int textfieldIndex, String searchTerm) {
        Searches.Session s = Searches.of(contextRef);
        int i = s.tripMode ? textfieldIndex : 1;
        s.texts[i] = searchTerm == null ? "" : searchTerm;
        s.ends[i] = null;
        s.active = i;
        if (s.tripMode) s.pushSearch(); // the plans give way to the list while an end is typed
        s.pushResults();
    }

    @Implementation
    protected void reload(long contextRef) {
        Searches.Session s = Searches.of(contextRef);
        s.pushSearch();
        s.pushResults();
        s.pushPlans();
    }

    /** The two ends of the trip, as latitude/longitude pairs. */
    @Implementation
    protected double[] getSettingsCoordinates(long contextRef) {
        Searches.Session s = Searches.of(contextRef);
        double[] out = new double[4];
        int n = 0;
        for (Searches.Point p : s.ends) {
            if (p != null) {
                out[n++] = p.lat();
                out[n++] = p.lon();
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }

    /** The plan a tap on a trip planner's cell chose (its ShowTripPlan context). */
    @Implementation
    protected TripPlan getTripPlan(long contextRef) {
        Feed.Plan p = Searches.tripPlan(contextRef);
        return p == null ? null : ShadowTransitRide.tripPlan(p);
    }

    /** The place a search for the location picked (its ShowConnectingLines context). */
    @Implementation
    protected Placemark getConnectingLinePlacemark(long contextRef) {
        return Searches.picked(contextRef);
    }

    @Implementation
    protected void cleanUp(long contextRef) {
    }

    /**
     * The search bar's search (TransitActivity: a deep link's lone start point): one field, the trip starts at the given place;
     * with no place known (TransitActivity's search for the location) the place picked becomes the location.
     */
    @Implementation
    protected static long createContext(long contextRef, String fromJson) {
        Searches.Session s = Searches.create();
        Placemark from = placemark(fromJson);
        if (from != null && from.hasValidCoordinates()) s.ends[0] = point(from);
        else s.locating = true;
        return s.handle;
    }

    @Implementation
    protected static long createContextAddFavorite(int source, int favoriteType) {
        Searches.Session s = Searches.create();
        s.favoriteType = favoriteType;
        return s.handle;
    }

    @Implementation
    protected static long createContextFromPlacemark(long contextRef, int source, int sourceTripPlanner, String originPlace,
                                                     String destinationPlace) {
        Searches.Session s = Searches.create();
        Placemark origin = placemark(originPlace), destination = placemark(destinationPlace);
        if (origin != null) s.ends[0] = point(origin);
        if (destination != null) s.ends[1] = point(destination);
        s.tripMode = origin != null || destination != null;
        s.active = s.ends[0] == null ? 0 : 1;
        return s.handle;
    }

    @Implementation
    protected static long createContextFromRideshare(long contextRef) {
        Searches.Session s = Searches.create();
        s.rideshare = true;
        return s.handle;
    }

    static Placemark placemark(String json) {
        if (json == null || json.isEmpty()) return null;
        Placemark p = new Gson().fromJson(json, Placemark.class);
        return p;
    }

    static Searches.Point point(Placemark p) {
        String name = p.getName() != null && !p.getName().isEmpty() ? p.getName() : p.getAddress();
        if (name == null || name.isEmpty()) name = String.format(java.util.Locale.ROOT, "%.4f, %.4f", p.getLatitude(), p.getLongitude());
        return new Searches.Point(name, p.getLatitude(), p.getLongitude());
    }
}
