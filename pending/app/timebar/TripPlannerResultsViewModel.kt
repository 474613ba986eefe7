package app.timebar

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults
import com.calvalio.droid.shared.view_model.BasicViewModel
import com.calvalio.droid.trip_planner.service.TripPlannerResultsBusinessService

import math.MathUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.math.max

import java.util.concurrent.TimeUnit

class TripPlannerResultsViewModel(
    application: Application
) : BasicViewModel<TripPlannerResultsBusinessService?>(application) {

    init {
        service = TripPlannerResultsBusinessService(viewModelScope)
    }

    override fun reload() {
        val resources = getApplication<Application>().resources
        val metrics = resources.displayMetrics
        // Width in dp minus both side margins, e.g. 1080 px at density 3 is 360 dp; a 48 px margin
        // is 16 dp, doubled to 32, leaving 328.
        val dpWidth = MathUtils.round(metrics.widthPixels / metrics.density)
        val margin = MathUtils.round(resources.getDimension(R.dimen.material_margin) * 2 / metrics.density)
        service!!.prepareViewForWidth(dpWidth - margin)
    }

    fun observeResults(): Observable<TripPlannerResults> {
        // This counter and deadline are shared by every subscription to the returned observable.
        val delayedResults = object {
            var itemCount: Int = 0
            var timeout: Long = System.currentTimeMillis()
        }
        return service!!.observeTripPlannerResults()
            .delay<TripPlannerResults> { item ->
                // The first result passes at once; later ones wait until one second after it
                if (delayedResults.itemCount++ == 0) {
                    delayedResults.timeout = System.currentTimeMillis() + 1000
                    return@delay Observable.just<TripPlannerResults>(item)
                } else {
                    // Clamping to zero lets results arriving after the one-second window pass at
                    // once; one arriving 300 ms after the first waits 700 ms.
                    return@delay Observable.timer(max(0L, delayedResults.timeout - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                        .map<TripPlannerResults> { item }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        // The timer tick only releases the held results, which pass on unchanged.
        @JvmStatic
        fun passResults(results: TripPlannerResults, ignoreTrigger: Long): TripPlannerResults = results
    }
}
