package n7

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.search.service.SearchBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.search.Search
import com.calvalio.droid.shared.view_model.BasicViewModel
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The search screen's view model: hands the screen's actions to the native search protocol and
 * delivers its streams on the main thread.
 */
class SearchViewModel(application: Application) : BasicViewModel<SearchBusinessService>(application) {
    init {
        service = SearchBusinessService(viewModelScope)
    }

    // Creates the search protocol from the context given in the screen's arguments.
    fun loadContext(contextRef: Long) {
        performActionAsync(contextRef)
    }

    fun searchObservable(): Observable<Search> =
        service.searchObservable().observeOn(AndroidSchedulers.mainThread())

    fun contextsObservable(): Observable<Pair<Long, Long>> =
        service.contextInitializers.observeOn(AndroidSchedulers.mainThread())

    fun navigationEvents(): Observable<NavigationEvent> =
        service.getNavigationEvents().observeOn(AndroidSchedulers.mainThread())

    fun getPlacemark(contextRef: Long): Placemark? = service.getConnectingLinePlacemark(contextRef)

    fun getSettingsLatLngs(contextRef: Long): Array<LatLng> = service.getSettingsLatLngs(contextRef)

    fun getSettingsZoom(contextRef: Long): Int = service.getSettingIdentifier(contextRef)

    fun getTripPlan(contextRef: Long): TripPlan = service.getTripPlan(contextRef)

    fun onItemSelected(action: Long) {
        service.userPerformedAction(action)
    }

    fun editSearchText(textfieldIndex: Int, searchTerm: String) {
        service.editSearchText(textfieldIndex, searchTerm)
    }

    fun reloadSearch() {
        service.reloadSearch()
    }
}
