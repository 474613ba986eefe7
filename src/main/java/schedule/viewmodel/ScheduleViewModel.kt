/*
 * Connects the schedule UI to a ScheduleBusinessService tied to viewModelScope. It hands out the
 * service's navigation, schedule and set-destination streams, delivered on the main thread, and
 * forwards user actions to the service. Direction switches and stop-time taps are also logged to
 * analytics. Route selection runs on an IO thread and then signals the state stream.
 */
package schedule.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.CAL.R
import com.calvalio.droid.schedule.service.ScheduleBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.schedule.Schedule
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ScheduleViewModel(application: Application) : BasicViewModel<ScheduleBusinessService>(application) {
    init {
        // Assigned in init, so the accessors below work only once construction has finished.
        service = ScheduleBusinessService(viewModelScope)
    }

    override fun getStateStream(): Observable<Boolean> {
        // Emits true after selectRoute has started a route schedule.
        return stateSubject }

    fun getNavigationEvents(): Observable<NavigationEvent> {
        return service.createNavigationEventObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun getScheduleObservable(): Observable<Schedule> {
        return service.createScheduleViewObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun getPresentSetDestinationObservable(): Observable<Long> {
        return service.createPresentSetDestinationObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun startUpdates() {
        service.paywallCellWasShown()
    }

    fun stopUpdates() {
        service.tapSetDestinationButton()
    }

    fun pauseUpdates() {
        service.tapClearDestinationButton()
    }

    fun selectRoute(service: NearbyRoute) {
        // The parameter shadows the field, so this.service is needed to reach the business
        // service. The work runs on an IO thread and completes after publishing true.
        io.reactivex.Completable.create {
            this.service.startScheduleForRoute(service)
            stateSubject.onNext(true)
            it.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({}, { _: Throwable -> })
    }

    fun onDirectionSwitched(selected: Int) {
        // The page is selected in the service before the analytics event is logged.
        service.selectPage(selected)
        AnalyticUtility.getInstance(getApplication<Application>().baseContext).trackSimpleScreen(
            R.string.stats_schedule_view,
            R.string.stats_schedule_view_switch_direction)
    }

    fun onScheduleItemTapped(viewItem: ScheduleViewItem?) {
        service.tapScheduleItem(viewItem)
        AnalyticUtility.getInstance(getApplication<Application>().baseContext).trackSimpleScreen(
            R.string.stats_schedule_view,
            R.string.stats_schedule_view_tap_stop_time)
    }
}
