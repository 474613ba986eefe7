/*
 * Computes an instant ETA between two placemarks in native code, either synchronously as an int or
 * asynchronously as a Boolean Single. Both paths unpack each Placemark into latitude, longitude,
 * name and address, and both short-circuit when either placemark is null. The asynchronous path
 * starts the native load on the background scheduler and delivers its reply on the Android main
 * thread.
 */
package com.calvalio.droid.nearby.service;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Placemark;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.Scheduler;

import schedulers.SchedulerProvider;

public class InstantETABusinessService {
    /**
     * Runs on the caller's thread and returns its result directly, unlike loadInstantETA, which
     * answers through the callback.
     */
    protected native int getInstantETA(double originLatitude, double originLongitude, String originName, String originAddress, double destinationLatitude, double destinationLongitude, String destinationName, String destinationAddress);

    protected native void loadInstantETA(double originLatitude, double originLongitude, String originName, String originAddress, double destinationLatitude, double destinationLongitude, String destinationName, String destinationAddress, CppValueCallback<Boolean> cppValueCallback);

    private final Scheduler backgroundScheduler = SchedulerProvider.background();

    private void requestInstantETA(final Placemark placemark, final Placemark placemark2, final SingleEmitter<Boolean> callback) {
        loadInstantETA(placemark.getLatitude(), placemark.getLongitude(), placemark.getName(), placemark.getAddress(), placemark2.getLatitude(), placemark2.getLongitude(), placemark2.getName(), placemark2.getAddress(), new CppValueCallback<Boolean>() { 
            
            @Override 
            public void onError(Throwable th) {
                // These disposed checks drop replies that arrive after the subscriber has gone;
                // otherwise onError on a disposed create emitter would pass the error to RxJava's
                // global error handler.
                if (callback.isDisposed()) {
                    return;
                }
                callback.onError(th);
            }

            
            @Override 
            public void onResponse(Boolean bool) {
                if (callback.isDisposed()) {
                    return;
                }
                callback.onSuccess(bool);
            }
        });
    }

    public int computeInstantETA(Placemark placemark, Placemark placemark2) {
        if (placemark == null || placemark2 == null) {
            // -1 is returned when either end is missing, and the native call is not made.
            return -1;
        }
        return getInstantETA(placemark.getLatitude(), placemark.getLongitude(), placemark.getName(), placemark.getAddress(), placemark2.getLatitude(), placemark2.getLongitude(), placemark2.getName(), placemark2.getAddress());
    }

    public Single<Boolean> observeInstantETA(Placemark placemark, Placemark placemark2) {
        if (placemark == null || placemark2 == null) {
            // With a missing end the Single succeeds with false instead of failing, and it does
            // not touch either scheduler.
            return Single.just(Boolean.FALSE);
        }
        return Single.<Boolean>create(emitter -> requestInstantETA(placemark, placemark2, emitter)).subscribeOn(this.backgroundScheduler).observeOn(AndroidSchedulers.mainThread());
    }
}
