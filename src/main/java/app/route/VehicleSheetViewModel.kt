/*
 * Connects the vehicle sheet to a VehicleSheetBusinessService built on this view model's coroutine
 * scope, and exposes its navigation and sheet streams on the main thread. showRouteForVehicle
 * starts an interaction off the main thread and signals the state stream once that call returns.
 */
package app.route

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.routedetails.service.VehicleSheetBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.VehicleSheet
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class VehicleSheetViewModel(application: Application)  : BasicViewModel<VehicleSheetBusinessService>(application) {

    init {
        service = VehicleSheetBusinessService(viewModelScope)
    }

    fun observeNavigation(): Observable<NavigationEvent> {
        return service.observeNavigationEvents().observeOn(AndroidSchedulers.mainThread())
    }

    fun observeVehicleSheet(): Observable<VehicleSheet> {
        return service.createVehicleSheetObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun showRouteForVehicle(vehicleLocation: VehicleLocation, route: NearbyRoute) {
        // This runs on the io scheduler. onErrorComplete drops any failure, so stateSubject
        // receives true only when startInteraction returns normally.
        io.reactivex.Completable.fromAction {
            service.startInteraction(vehicleLocation, route)
            stateSubject.onNext(true)
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .onErrorComplete()
            .subscribe()
    }
}
