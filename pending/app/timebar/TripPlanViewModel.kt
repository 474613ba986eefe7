package app.timebar

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.trip_planner.service.TripPlanBusinessService

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TripPlanViewModel(
    application: Application
) : AndroidViewModel(application) {
    /**
     * Tying the service to viewModelScope cancels its coroutine work when this view model is
     * cleared.
     */
    private val tripPlanService = TripPlanBusinessService(viewModelScope)

    /**
     * Each call builds on the computation pool and delivers to the main thread, so subscribers may
     * update views directly.
     */
    fun createNearbyRideshareTripPlan(origin: Placemark, nearbyRideshare: NearbyRideshare): Single<TripPlan?> {
        return tripPlanService.createTripPlanFromNearbyRideshareTrip(origin, nearbyRideshare)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun createRideshareTripPlan(
        rideshareProduct: RideshareProduct,
        origin: Placemark,
        destination: Placemark,
        paymentMethod: RidesharePaymentMethod?,
        numberSeats: Int
    ): Single<TripPlan?> {
        return tripPlanService.createTripPlanFromRideshareTrip(rideshareProduct, origin, destination, paymentMethod, numberSeats)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Completes without a value; a failed request arrives as onError on the main thread.
     */
    fun requestRideshareRide(plan: TripPlan): Completable {
        return tripPlanService.createRideCompletable(plan)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The data string is passed through unchanged to the service.
     */
    fun retryRequestRideshareRide(systemIdentifier: SharingSystemIdentifier, data: String): Completable {
        return tripPlanService.createRetryRideCompletable(systemIdentifier, data)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
