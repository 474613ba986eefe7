package viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.alert.service.ServiceAlertsBusinessService
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.ServiceAlerts
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Feeds ServiceAlertsScreen: the alerts are loaded either from a native context (a link or a
 * notification) or from a route, and every stream is delivered on the main thread.
 */
class ServiceAlertsViewModel(application: Application) : BasicViewModel<ServiceAlertsBusinessService>(application) {
    init {
        service = ServiceAlertsBusinessService(viewModelScope)
    }

    fun loadForContext(context: Long) {
        performActionAsync(context)
    }

    // The state stream turns true once the route's protocol exists, like performActionAsync does.
    fun loadForRoute(route: NearbyRoute, stableStopIds: IntArray?) {
        Completable.fromAction {
            service.updateAlertsProtocol(route, stableStopIds)
            stateSubject.onNext(true)
        }.subscribeOn(Schedulers.io()).subscribe({}, { _ -> })
    }

    fun alertsUpdates(): Observable<ServiceAlerts> {
        return service.observeServiceAlerts().observeOn(AndroidSchedulers.mainThread())
    }

    fun serviceActions(): Observable<Pair<NearbyRoute, String>> {
        return service.observePushNotificationOption().observeOn(AndroidSchedulers.mainThread())
    }

    fun actionSheetRequests(): Observable<Long> {
        return service.observePresentActionSheet().observeOn(AndroidSchedulers.mainThread())
    }
}
