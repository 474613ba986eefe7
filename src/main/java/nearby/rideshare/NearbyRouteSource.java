/*
 * Contract for loading, observing, refreshing and clearing nearby routes; the presenter implements
 * it with a background polling loop that cancelRequests and clearRoute stop.
 */
package nearby.rideshare;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.droid.shared.model.cpp.NearbyResult;

import io.reactivex.Observable;

public interface NearbyRouteSource {
    void fetchRoutes(int stopDistance, int tripsDistance, boolean mergeInactive, long timeoutSeconds, NearbyResult nearbyResult);

    Observable<NearbyResult> observeNearby(LatLng latLng, boolean isRefresh);

    void cancelRequests();

    void updateRoute(LatLng latLng, NearbyResult nearbyResult);

    void clearRoute(NearbyResult nearbyResult);
}
