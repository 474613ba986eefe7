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
import k9.p_2

class AvatarPickerViewModel(app: Application) :
    BasicViewModel<AvatarPickerBusinessService>(app) {

    private val searchSubject = PublishSubject.create<String>()
    private val usernameSubject = PublishSubject.create<String>()
    private val debounceMs = 300L

    private var searchDisposable: Disposable? = null
    private var usernameDisposable: Disposable? = null

    init {
        service = AvatarPickerBusinessService(viewModelScope)
    }

    fun getNavigationObservable(): p_2<NavigationEvent> =
        service.createNavigationObservable().W(m9.a_2.a())

    fun selectAvatarId(id: Long) {
        k9.a_2.g { applyAvatarId(id) }
            .n(u9.a_2.b())
            .j()
    }

    /**
     * Like AppThemePickerViewModel, the service gets source.ordinal, so the AnalyticSource
     * constant order must stay stable.
     */
    fun selectAvatarFromSource(source: AvatarPickerScreen.AnalyticSource) {
        k9.a_2.g { selectAvatarFromAnalytic(source) }
            .n(u9.a_2.b())
            .j()
    }

    private fun selectAvatarFromAnalytic(source: AvatarPickerScreen.AnalyticSource) {
        service.initInteractionProtocol(source.ordinal)
        subscribeSearch()
        // Both subjects are subscribed before true is emitted on stateSubject.
        subscribeUsername()
        stateSubject.onNext(true)
    }

    private fun applyAvatarId(id: Long) {
        service.createProtocolIfNeeded(id)
        subscribeSearch()
        subscribeUsername()
        stateSubject.onNext(true)
    }

    /**
     * Called from both select paths. Each call replaces searchDisposable, and onCleared disposes
     * only the one held last.
     */
    private fun subscribeSearch() {
        searchDisposable = searchSubject
            .m{ debounceSearch(it) }
            .e0{ applySearch(it) }
    }

    // Empty terms are emitted at once; other terms are delayed by debounceMs.
    private fun debounceSearch(term: String) = if (term.isEmpty()) {
        p_2.R(term)
    } else {
        p_2.R(term)
            .o(debounceMs, TimeUnit.MILLISECONDS)
    }

    private fun applySearch(term: String) {
        service.submitSearch(term)
    }

    private fun subscribeUsername() {
        usernameDisposable = usernameSubject
            .m{ debounceUsername(it) }
            .e0{ applyUsername(it) }
    }

    /**
     * Mirrors debounceSearch for usernames with the same debounceMs.
     */
    private fun debounceUsername(term: String) = if (term.isEmpty()) {
        p_2.R(term)
    } else {
        p_2.R(term)
            .o(debounceMs, TimeUnit.MILLISECONDS)
    }

    private fun applyUsername(term: String) {
        service.submitUsername(term)
    }

    /**
     * A PublishSubject does not replay, so terms sent before a select method has subscribed are
     * dropped.
     */
    fun searchAvatars(term: String) = searchSubject.onNext(term)

    fun onUsernameChanged(username: String) = usernameSubject.onNext(username)

    override fun onCleared() {
        super.onCleared()
        // Both disposables stay null if neither select method ran, hence the safe calls.
        searchDisposable?.dispose()
        usernameDisposable?.dispose()
    }

    fun buildNavigationAlert(event: NavigationEvent, context: Context?): AlertDialog? {
        val alert = service.getAlertForEvent(event)

        // Returns null when the service has no alert for this event or no context is given.
        if (alert == null || context == null) return null

        val builder = AlertDialog.Builder(context)

        builder.s(alert.title)
        builder.h(alert.message)
        builder.m(R.string.ok, null)

        return builder.a()
    }

    fun getGeneralResultObservable(): p_2<AvatarPicker> =
        service.createAvatarPickerGeneralResultObservable().W(m9.a_2.a())

    fun getColorsObservable(): p_2<AvatarPickerColors> =
        service.createAvatarPickerColorsObservable().W(m9.a_2.a())

    fun getEmojisObservable(): p_2<AvatarPickerEmojis> =
        service.createAvatarPickerEmojisObservable().W(m9.a_2.a())
}
