package viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.CAL.R
import com.calvalio.droid.alternative_trip_plan.service.AlternativeTripPlansBusinessService
import com.calvalio.droid.shared.model.cpp.alternative_trip_plan.AlternativeTripPlans
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.roundToInt

/**
 * View model of the alternative trip plans screen: it opens the native protocol for the ride's
 * context, hands the plans to the screen on the main thread and passes the chosen plan back.
 */
class AlternativeTripPlanViewModel(application: Application) :
    BasicViewModel<AlternativeTripPlansBusinessService>(application) {

    init {
        service = AlternativeTripPlansBusinessService(viewModelScope)
    }

    /** Creates the protocol for [context] in the background; the state stream then emits true. */
    fun setContext(context: Long) {
        performActionAsync(context)
    }

    fun plansObservable(): Observable<AlternativeTripPlans> =
        service.createAlternativeTripPlansObservable().observeOn(AndroidSchedulers.mainThread())

    /** The chosen plan's action reference goes back to the native side. */
    fun select(action: Long) {
        service.userPerformedAction(action)
    }

    /**
     * The minibar and the plans use the screen width in dp less the side margins, e.g. 1080 px at
     * density 3 is 360 dp, less 2 x 16 dp gives 328.
     */
    override fun reload() {
        val resources = getApplication<Application>().resources
        val metrics = resources.displayMetrics
        val margin = resources.getDimension(R.dimen.five_o_margin) * 2 / metrics.density
        val width = (metrics.widthPixels / metrics.density - margin).roundToInt()
        service.prepareView(width, width)
    }
}
