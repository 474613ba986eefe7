/*
 * Bridges a native nearby-route search to RxJava and manages the native object that each
 * NearbyResult points to through get_cppRef. observeRoutesNear starts the search and can emit
 * several results for one request. toggleInactiveRoutesAsync and updateRoutesNearAsync change that
 * native result in place through its reference, and cleanUpAsync releases it. All native work runs
 * on the shared background scheduler, and results are not moved to the main thread here.
 */
package com.calvalio.droid.nearby.service;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.NearbyResult;

import io.reactivex.ObservableEmitter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import schedulers.SchedulerProvider;

public class NearbyRouteBusinessService {
    private native void cleanUp(long nearbyResultPtr);

    private native void findRoutesNearLocation(double lat, double lon, boolean loadSchedule, CppValueCallback<NearbyResult> cppValueCallback);

    private native void updateRoutesNearLocation(int rejectedItineraryId, int position, boolean mainAsap, long nearbyResultPtr);

    private native void toggleInactiveServices(double lat, double lon, long nearbyResultPtr);

    private Scheduler backgroundScheduler = SchedulerProvider.background();

    public void cleanUpAsync(final NearbyResult nearbyResult) {
        // Subscribed at once and not returned, so the caller cannot wait for the release or
        // observe its outcome.
        Completable.fromAction(() -> NearbyRouteBusinessService.this.releaseResult(nearbyResult)).subscribeOn(this.backgroundScheduler).subscribe();
    }

    private void releaseResult(NearbyResult nearbyResult) {
        cleanUp(nearbyResult.get_cppRef());
    }

    /**
     * Lazy: the native search starts only on subscription, once for each subscriber, on the
     * background scheduler.
     */
    public Observable<NearbyResult> observeRoutesNear(final LatLng latLng, final boolean loadSchedule) {
        return Observable.<NearbyResult>create(emitter -> findRoutesNear(latLng, loadSchedule, emitter)).subscribeOn(this.backgroundScheduler);
    }

    private void findRoutesNear(LatLng latLng, boolean loadSchedule, final ObservableEmitter<NearbyResult> emitter) {
        // A missing location is sent as 0,0
        findRoutesNearLocation(latLng != null ? latLng.latitude : 0.0d, latLng != null ? latLng.longitude : 0.0d, loadSchedule, new CppValueCallback<NearbyResult>() { 
            // Set once a result reached the subscriber. Later replies carry the same native
            // reference, which the subscriber releases itself (clearRoute).
            private volatile boolean delivered;

            @Override 
            public void onError(Throwable th) {
                // The error is reported to Crashlytics before the disposal check, so it is
                // recorded even when no subscriber is listening any more.
                FirebaseCrashlytics.getInstance().recordException(th);
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onError(th);
            }

            
            @Override 
            public void onResponse(NearbyResult nearbyResult) {
                if (emitter.isDisposed()) {
                    // Only a reference that never reached the subscriber is released here.
                    if (!delivered) {
                        // A result that arrives after disposal and was never delivered is released
                        // here, so its native object is not left without an owner.
                        cleanUpAsync(nearbyResult);
                    }
                    return;
                }
                delivered = true;
                emitter.onNext(nearbyResult);
            }
        });
    }

    /**
     * Both update methods act on the native object behind nearbyResult, so they must run before
     * cleanUpAsync releases it. Like the other Completables here, they do nothing until
     * subscribed.
     */
    public Completable toggleInactiveRoutesAsync(final LatLng latLng, final NearbyResult nearbyResult) {
        return Completable.fromAction(() -> NearbyRouteBusinessService.this.toggleInactiveRoutes(latLng, nearbyResult)).subscribeOn(this.backgroundScheduler);
    }

    private void toggleInactiveRoutes(LatLng latLng, NearbyResult nearbyResult) {
        toggleInactiveServices(latLng != null ? latLng.latitude : 0.0d, latLng != null ? latLng.longitude : 0.0d, nearbyResult.get_cppRef());
    }

    /**
     * rejectedItineraryId, position and mainAsap are passed to native code unchanged, and their
     * meaning is decided there.
     */
    public Completable updateRoutesNearAsync(final int rejectedItineraryId, final int position, final boolean mainAsap, final NearbyResult nearbyResult) {
        return Completable.fromAction(() -> NearbyRouteBusinessService.this.updateRoutesNear(rejectedItineraryId, position, mainAsap, nearbyResult)).subscribeOn(this.backgroundScheduler);
    }

    private void updateRoutesNear(int rejectedItineraryId, int position, boolean mainAsap, NearbyResult nearbyResult) {
        updateRoutesNearLocation(rejectedItineraryId, position, mainAsap, nearbyResult.get_cppRef());
    }
}
