/*
 * Wraps native trip-planning calls in RxJava types: rideshare choices become a TripPlan through
 * Single builders, ride requests become Completables, and walking paths stream through an
 * Observable. Placemarks go to the external functions as Gson JSON and other objects as long _ref
 * handles. The external functions either return a result directly or answer later through
 * CppEmptyCallback or CppValueCallback, whose answers are forwarded only while the subscriber is
 * still attached. The Single and Observable builders run their native work on this class's own
 * scheduler, while the Completable builders run on whichever thread subscribes.
 */
package com.calvalio.droid.trip_planner.service

import com.google.gson.Gson
import com.calvalio.droid.shared.core.service.CppEmptyCallback
import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.riding.WalkPathMapViewModel
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

open class TripPlanBusinessService(scope: CoroutineScope, dispatcher: CoroutineDispatcher = Dispatchers.Default) {
    /**
     * Schedulers.newThread() gives each subscription a fresh thread, so the native calls made
     * inside the Single and Observable builders run off the subscriber's thread.
     */
    private val scheduler: Scheduler = Schedulers.newThread()

    /**
     * Nothing runs until subscription, and each subscription repeats the address fill-in and the
     * native call, so subscribing twice builds two plans.
     */
    fun createTripPlanFromRideshareTrip(rideshareProduct: RideshareProduct, origin: Placemark, destination: Placemark, paymentMethod: RidesharePaymentMethod?, numberSeat: Int): Single<TripPlan> {
        return Single.create(object : SingleOnSubscribe<TripPlan> {
            @Throws(Exception::class)
            override fun subscribe(singleEmitter: SingleEmitter<TripPlan>) {
                // The blank address is filled from the name on the caller's own Placemark, so the
                // change stays visible to the caller afterwards; for example, address "" with name
                // "Home" ends with address "Home".
                if (origin.address.isNullOrEmpty()) {
                    origin.address = origin.name
                }
                if (destination.address.isNullOrEmpty()) {
                    destination.address = destination.name
                }

                // Serialization comes after the fill-in so the JSON carries the filled addresses.
                val gson = Gson()
                // A null paymentMethod passes null id, type and label to the native side instead
                // of failing here, and numberSeat is forwarded as given.
                val tripPlan = getTripPlanFromRideshareTrip(
                    rideshareProduct._ref,
                    gson.toJson(origin),
                    gson.toJson(destination),
                    paymentMethod?.id,
                    paymentMethod?.type,
                    paymentMethod?.label,
                    numberSeat
                )
                // Single.create routes an exception thrown by the native call to onError, so only
                // a returned plan reaches onSuccess.
                singleEmitter.onSuccess(tripPlan)
            }
        }).subscribeOn(scheduler)
    }

    /**
     * The identifier is sent in its toString() form together with the raw data string, and the
     * outcome arrives later through the callback rather than as a return value.
     */
    fun createRetryRideCompletable(systemIdentifier: SharingSystemIdentifier, data: String): Completable {
        return Completable.create(object : CompletableOnSubscribe {
            @Throws(Exception::class)
            override fun subscribe(completableEmitter: CompletableEmitter) {
                // No subscribeOn is applied in this builder, so the native call starts on the
                // thread that subscribes.
                retryRequestRideshareRide(systemIdentifier.toString(), data, object : CppEmptyCallback {
                    override fun onResponse() {
                        // The isDisposed check drops answers that arrive after the subscriber has
                        // left, because an onError on a disposed emitter would otherwise go to
                        // RxJava's global error handler.
                        if (!completableEmitter.isDisposed) {
                            completableEmitter.onComplete()
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (!completableEmitter.isDisposed) {
                            completableEmitter.onError(error)
                        }
                    }
                })
            }
        })
    }

    fun createTripPlanFromNearbyRideshareTrip(origin: Placemark?, nearbyRideshare: NearbyRideshare): Single<TripPlan> {
        return Single.create(object : SingleOnSubscribe<TripPlan> {
            @Throws(Exception::class)
            override fun subscribe(singleEmitter: SingleEmitter<TripPlan>) {
                // Nothing is emitted while no category is selected
                val selectedRideshareCategory = nearbyRideshare.currentCategory
                if (selectedRideshareCategory != null) {
                    // The nearby rideshare and its chosen category go to the native side as _ref
                    // handles, while origin goes as JSON, and a null origin serializes to the JSON
                    // text null.
                    val selectedRideshareCategoryRef = selectedRideshareCategory.get_ref()
                    val tripPlan = tripPlanFromNearbyRideshareTrip(
                        Gson().toJson(origin),
                        nearbyRideshare.get_ref(),
                        selectedRideshareCategoryRef
                    )
                    singleEmitter.onSuccess(tripPlan)
                }
            }
        }).subscribeOn(scheduler)
    }

    /**
     * Each callback answer becomes an onNext, and from this side only an error ends the stream, so
     * several paths can arrive on one subscription.
     */
    fun createWalkPathObservable(from: Placemark, to: Placemark): Observable<WalkPathMapViewModel> {
        return Observable.create(object : ObservableOnSubscribe<WalkPathMapViewModel> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<WalkPathMapViewModel>) {
                val callback = object : CppValueCallback<WalkPathMapViewModel> {
                    override fun onError(error: Throwable) {
                        if (!emitter.isDisposed) {
                            emitter.onError(error)
                        }
                    }

                    override fun onResponse(walkPathMapViewModel: WalkPathMapViewModel) {
                        if (!emitter.isDisposed) {
                            emitter.onNext(walkPathMapViewModel)
                        }
                    }
                }

                // Only raw coordinates are passed, so the Placemarks' names and addresses play no
                // part in the walking path.
                walkPlan(from.latitude, from.longitude, to.latitude, to.longitude, callback)
            }
        }).subscribeOn(scheduler)
    }

    private external fun retryRequestRideshareRide(systemIdentifier: String?, data: String?, callback: CppEmptyCallback?)

    private external fun tripPlanFromNearbyRideshareTrip(placemark: String?, nearbyRef: Long, rideshareCategoryRef: Long): TripPlan

    private external fun getTripPlanFromRideshareTrip(rideshareProduct: Long, origin: String?, destination: String?, paymentMethodId: String?, paymentMethodType: String?, paymentMethodDescription: String?, numberSeat: Int): TripPlan

    /**
     * Reached only through createRideCompletable.
     */
    private external fun requestRideshareRide(tripPlan: Long, callback: CppEmptyCallback?)

    /**
     * Protected rather than private, so subclasses of this open class can call it.
     */
    protected external fun walkPlan(fromLatitude: Double, fromLongitude: Double, toLatitude: Double, toLongitude: Double, callback: CppValueCallback<WalkPathMapViewModel>)


    /**
     * Requests the ride for an already built plan by its native _ref; like the retry path, it runs
     * on the subscriber's thread and maps the callback answer to complete or error.
     */
    fun createRideCompletable(tripPlan: TripPlan): Completable {
        return Completable.create(object : CompletableOnSubscribe {
            @Throws(Exception::class)
            override fun subscribe(completableEmitter: CompletableEmitter) {
                requestRideshareRide(tripPlan._ref, object : CppEmptyCallback {
                    override fun onResponse() {
                        if (!completableEmitter.isDisposed) {
                            completableEmitter.onComplete()
                        }
                    }

                    override fun onError(error: Throwable) {
                        if (!completableEmitter.isDisposed) {
                            completableEmitter.onError(error)
                        }
                    }
                })
            }
        })
    }
}
