/*
 * Loads nearby routes through a business service. observeNearby refetches each time TransitLib's
 * transit data subject emits. fetchRoutes starts a repeating background update whose Disposable is
 * held in one field, and cancelRequests or clearRoute stops it. The constructor asks the app
 * component to inject dependencies, and nearbyRouteService must be non-null before any method
 * runs, because every method uses it.
 */
package nearby.rideshare;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.droid.nearby.service.NearbyRouteBusinessService;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.NearbyResult;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.Flowable;

import org.reactivestreams.Publisher;

public class NearbyRoutePresenter implements NearbyRouteSource {
    NearbyRouteBusinessService nearbyRouteService;

    private Disposable subscription;

    public NearbyRoutePresenter() {
        TransitApp.getComponent().inject(this);
    }

    private ObservableSource fetchNearbyRoutes(final LatLng location, final boolean isRefresh, final Boolean isBackground) {
        return nearbyRouteService.observeRoutesNear(location, isRefresh);
    }

    private static Publisher<Object> withTimeout(final long timeoutSeconds, final Flowable<Object> f) {
        // Each completion of the update stream is held back timeoutSeconds before it reaches
        // repeatWhen, which then resubscribes. With 30, the update reruns about every 30 seconds
        // until it is disposed.
        return f.delay(timeoutSeconds, TimeUnit.SECONDS);
    }

    @Override
    public void fetchRoutes(int stopDistance, int tripsDistance, boolean mergeInactive, long timeoutSeconds, NearbyResult result) {
        // Disposes any earlier loop first, so the field tracks the only running update.
        cancelRequests();
        subscription = nearbyRouteService.updateRoutesNearAsync(stopDistance, tripsDistance, mergeInactive, result)
                .repeatWhen(source -> withTimeout(timeoutSeconds, source))
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribe();
    }

    @Override
    public Observable<NearbyResult> observeNearby(LatLng location, boolean isRefresh) {
        // startWith(true) triggers the first fetch at once. switchMap abandons the previous fetch
        // whenever a newer emission arrives, and results are delivered on the main thread.
        return TransitLib.transitDataSubject
                           .startWith(true)
                           .switchMap(value -> fetchNearbyRoutes(location, isRefresh, value))
                           .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void cancelRequests() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    @Override
    public void updateRoute(LatLng userLocation, NearbyResult previousResult) {
        nearbyRouteService.toggleInactiveRoutesAsync(userLocation, previousResult)
                .subscribe();
    }

    @Override
    public void clearRoute(NearbyResult result) {
        // Polling is disposed before the service is asked to clean up the result.
        cancelRequests();
        nearbyRouteService.cleanUpAsync(result);
    }
}
