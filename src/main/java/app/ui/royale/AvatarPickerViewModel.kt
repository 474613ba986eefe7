/*
 * Links the avatar picker screen to its business service. Either select path sets up the service
 * on an io thread, then (re)subscribes the search and username pipelines and emits true on
 * stateSubject. Text input goes through PublishSubjects, which are delayed and then forwarded to
 * the service; output streams are delivered on the main thread, and the two held subscriptions are
 * released in onCleared.
 */
package app.ui.royale

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import com.calvalio.CAL.R
import com.calvalio.droid.royale.AvatarPickerScreen
import com.calvalio.droid.royale.service.AvatarPickerBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.AvatarPicker
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerColors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojis
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable

class AvatarPickerViewModel(app: Application) :
    BasicViewModel<AvatarPickerBusinessService>(app) {

    /**
     * PublishSubject keeps nothing, so terms sent before subscribeSearch has run are lost.
     */
    private val searchSubject = PublishSubject.create<String>()
    private val usernameSubject = PublishSubject.create<String>()
    /**
     * Delay in milliseconds before a non-empty search or username term reaches the service.
     */
    private val debounceMs = 300L

    /**
     * Holds the live search subscription; replaced on each select call and disposed in onCleared.
     */
    private var searchDisposable: Disposable? = null
    private var usernameDisposable: Disposable? = null

    init {
        service = AvatarPickerBusinessService(viewModelScope)
    }

    fun getNavigationObservable(): Observable<NavigationEvent> =
        service.createNavigationObservable().observeOn(AndroidSchedulers.mainThread())

    fun selectAvatarId(id: Long) {
        // Runs on an io thread; any error is caught by the empty handler.
        Completable.fromAction { applyAvatarId(id) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { _ -> })
    }

    fun selectAvatarFromSource(source: AvatarPickerScreen.AnalyticSource) {
        Completable.fromAction { selectAvatarFromAnalytic(source) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { _ -> })
    }

    private fun selectAvatarFromAnalytic(source: AvatarPickerScreen.AnalyticSource) {
        // Passes the enum ordinal, so the order of AnalyticSource's constants matters.
        service.initInteractionProtocol(source.ordinal)
        subscribeSearch()
        subscribeUsername()
        stateSubject.onNext(true)
    }

    private fun applyAvatarId(id: Long) {
        // Unlike the analytic path, this one passes the avatar id to createProtocolIfNeeded.
        service.createProtocolIfNeeded(id)
        subscribeSearch()
        subscribeUsername()
        stateSubject.onNext(true)
    }

    /**
     * Called from both select paths. Each call disposes the previous searchDisposable before
     * replacing it, so onCleared disposes the one still held.
     */
    private fun subscribeSearch() {
        searchDisposable?.dispose()
        searchDisposable = searchSubject
            .switchMap{ debounceSearch(it) }
            .subscribe{ applySearch(it) }
    }

    // Empty terms are emitted at once; other terms are delayed by debounceMs.
    private fun debounceSearch(term: String) = if (term.isEmpty()) {
        Observable.just(term)
    } else {
        Observable.just(term)
            .delay(debounceMs, TimeUnit.MILLISECONDS)
    }

    private fun applySearch(term: String) {
        // Non-empty terms arrive here on RxJava's computation scheduler, where delay runs by
        // default; empty terms arrive on the thread that called searchAvatars.
        service.search(term)
    }

    /**
     * Same as subscribeSearch, but for username input with its own disposable.
     */
    private fun subscribeUsername() {
        usernameDisposable?.dispose()
        usernameDisposable = usernameSubject
            .switchMap{ debounceUsername(it) }
            .subscribe{ applyUsername(it) }
    }

    /**
     * Empty usernames are passed on at once; other usernames wait debounceMs.
     */
    private fun debounceUsername(term: String) = if (term.isEmpty()) {
        Observable.just(term)
    } else {
        Observable.just(term)
            .delay(debounceMs, TimeUnit.MILLISECONDS)
    }

    private fun applyUsername(term: String) {
        service.updateUsername(term)
    }

    /**
     * Has an effect only after one of the select methods has subscribed the pipeline.
     */
    fun searchAvatars(term: String) = searchSubject.onNext(term)

    fun onUsernameChanged(username: String) = usernameSubject.onNext(username)

    override fun onCleared() {
        super.onCleared()
        // Releases the subscriptions still held from the last select call.
        searchDisposable?.dispose()
        usernameDisposable?.dispose()
    }

    fun buildNavigationAlert(event: NavigationEvent, context: Context?): AlertDialog? {
        val alert = service.getAlertForEvent(event)

        // Returns null when the service has no alert for the event or no context was given.
        if (alert == null || context == null) return null

        val builder = AlertDialog.Builder(context)

        builder.setTitle(alert.title)
        builder.setMessage(alert.message)
        // A null listener means the OK button only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, null)

        return builder.create()
    }

    fun getGeneralResultObservable(): Observable<AvatarPicker> =
        service.createAvatarPickerGeneralResultObservable().observeOn(AndroidSchedulers.mainThread())

    fun getColorsObservable(): Observable<AvatarPickerColors> =
        service.createAvatarPickerColorsObservable().observeOn(AndroidSchedulers.mainThread())

    fun getEmojisObservable(): Observable<AvatarPickerEmojis> =
        service.createAvatarPickerEmojisObservable().observeOn(AndroidSchedulers.mainThread())
}
