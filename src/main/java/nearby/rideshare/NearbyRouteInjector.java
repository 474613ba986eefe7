/*
 * Assigns the route service into the presenter's package-private field from outside its
 * constructor.
 */
package nearby.rideshare;

import com.calvalio.droid.nearby.service.NearbyRouteBusinessService;

public final class NearbyRouteInjector {
    public static void injectService(NearbyRoutePresenter target, NearbyRouteBusinessService service) {
        target.nearbyRouteService = service;
    }
}
