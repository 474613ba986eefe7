package tripplanner.timepicker.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.TripPlannerTimePicker
import com.calvalio.droid.shared.view_model.BasicViewModel
import com.calvalio.droid.trip_planner_time_picker.service.TripPlannerTimePickerBusinessService
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date

class TripPlannerTimePickerViewModel(application: Application) :
    BasicViewModel<TripPlannerTimePickerBusinessService>(application) {
    init {
        // Bound to viewModelScope, so the service's work is cancelled when this view model is
        // cleared.
        service = TripPlannerTimePickerBusinessService(viewModelScope)
    }

    /**
     * Delivered on the main thread so observers can update views directly.
     */
    fun observeTimePicker() =
        service.createTripPlannerTimePickerObservable().observeOn(AndroidSchedulers.mainThread())

    fun setDate(date: Date) {
        service.setDate(date)
    }
}
