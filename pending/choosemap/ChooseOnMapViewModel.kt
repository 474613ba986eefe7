package choosemap

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.choose_on_map.service.ChooseOnMapBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapModel
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ChooseOnMapViewModel(application: Application) : BasicViewModel<ChooseOnMapBusinessService>(application) {
    init {
        // The service runs on viewModelScope, so its coroutines are cancelled when this view model
        // is cleared.
        this.service = ChooseOnMapBusinessService(viewModelScope)
    }

    fun observeChooseOnMapModel(): Observable<ChooseOnMapModel> {
        // Both streams deliver on the main thread, so subscribers can update views directly.
        return service.createChooseOnMapViewModelObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun observeNavigationEvents(): Observable<NavigationEvent> {
        return service.createNavigationObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun selectPlacemark(placemark: Placemark) {
        service.sendSelectedPlacemark(placemark)
    }
}
