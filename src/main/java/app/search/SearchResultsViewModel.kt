/*
 * Connects a SearchResultsBusinessService to the UI. scheduleUpdate runs a protocol refresh on the
 * IO scheduler, using a width derived from the screen, and then emits true on stateSubject. The
 * observe methods deliver the service streams on the main thread. observeSearchResults passes the
 * first section array through at once and holds later ones until one second after the first
 * arrived. onCleared disposes the stored disposable.
 */
package app.search

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.calvalio.CAL.R
import com.calvalio.droid.searchResults.service.SearchResultsBusinessService
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.Completable
import io.reactivex.Observable
import schedulers.SchedulerProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max

class SearchResultsViewModel(application: Application) :
    BasicViewModel<SearchResultsBusinessService>(application) {

    private var disposable: Disposable? = null

    init {
        // The service receives viewModelScope, which is cancelled when this ViewModel is cleared.
        service = SearchResultsBusinessService(viewModelScope)
    }

    fun scheduleUpdate(time: Long) {
        // The empty error consumer swallows failures, so they do not reach RxJava's global error
        // handler.
        Completable.fromAction { updateWithTime(time) }.subscribeOn(SchedulerProvider.io()).subscribe({}, { _ -> })
    }

    private fun updateWithTime(time: Long) {
        val context = getApplication<Application>()
        val contentWidth = getContentWidth(context)
        service.ensureSearchResultsProtocol(time, contentWidth)
        stateSubject.onNext(true)
    }

    override fun onCleared() {
        super.onCleared()
        disposable?.dispose()
    }

    fun observeRideshareDestination(): Observable<Placemark> {
        return service
            .observeDidSelectRideshareDestination()
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeLoading(): Observable<Boolean> {
        return service
            .observeLoadingVisibility()
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun observePresentActionSheet(): Observable<Long> {
        return service
            .observePresentActionSheet()
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeSearchResults(): Observable<Array<SearchResultsSection>> {
        // These values are captured once per call. Every subscriber to the returned stream shares
        // one counter and one deadline.
        var viewModelsReceived = 0
        var ready = System.currentTimeMillis()
        return service
            .createSearchResultsViewModelObservable()
            .delay { vm: Array<SearchResultsSection> ->
                // The first result is emitted at once, later ones wait until the transition has finished
                if (viewModelsReceived++ == 0) {
                    // Later arrays wait until this deadline. If the first array arrives at t=0 and
                    // the second at t=400, the second waits 600 ms. A third array at t=1500
                    // computes max(0, -500) = 0 and passes at once.
                    ready = System.currentTimeMillis() + 1000
                    return@delay Observable.just(vm)
                }
                val value = max(0, ready - System.currentTimeMillis())
                // delay only waits for the timer's first emission and then emits vm itself. The
                // value mapped through selectSections only marks when that happens.
                Observable.timer(
                    value,
                    TimeUnit.MILLISECONDS
                )
                    .map<Array<SearchResultsSection>> {
                        selectSections(
                            vm, it
                        )
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The width is the screen width minus the icon allowance and the padding, divided by 16 with
     * integer division. For example, 1080 - 120 - 48 = 912, and 912 / 16 = 57.
     */
    private fun getContentWidth(context: Context): Int {
        val resources = context.resources
        val deviceWidth = resources.displayMetrics.widthPixels
        val maxCellIconWidth =
            resources.getDimensionPixelOffset(R.dimen.cell_icon_and_padding)
        val cellPadding = resources.getDimensionPixelOffset(R.dimen.cell_content_padding)
        val contentWidth = deviceWidth - maxCellIconWidth - cellPadding
        return contentWidth / 16
    }
    companion object {
        @JvmStatic
        fun selectSections(sections: Array<SearchResultsSection>, ignoreTrigger: Long): Array<SearchResultsSection> {
            return sections
        }
    }
}
