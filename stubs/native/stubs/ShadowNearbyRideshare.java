package stubs;

import com.calvalio.droid.shared.model.cpp.NearbyRideshare;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.model.cpp.NearbyRideshare's page
 * native: the home screen's rideshare cell turned to a page (a category, one product of the
 * ride-hail provider, see ShadowTripPlanBusinessService.nearby) selects it, and the cell shows it
 * again when the home screen is listed anew.
 */
@Implements(className = "com.calvalio.droid.shared.model.cpp.NearbyRideshare", isInAndroidSdk = false)
public class ShadowNearbyRideshare {
    @Implementation
    protected NearbyRideshare setSelectedCategoryIndex(long ref, int index) {
        return ShadowTripPlanBusinessService.select(ref, index);
    }

    @Resetter
    public static void reset() {
        ShadowTripPlanBusinessService.homeChoice = null;
    }
}
