/*
 * Links the theme picker screen to its business service. The theme stream is delivered on the main
 * thread, while recording a source runs on an io thread and then signals the inherited
 * stateSubject.
 */
package app.ui.royale

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.royale.AppThemePickerScreen
import com.calvalio.droid.royale.service.AppThemePickerBusinessService
import com.calvalio.droid.shared.model.cpp.royale.AppTheme
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable

class AppThemePickerViewModel(app: Application) :
    BasicViewModel<AppThemePickerBusinessService>(app) {

    init {
        service = AppThemePickerBusinessService(viewModelScope)
    }

    fun observeAppTheme(): Observable<AppTheme> =
        service.createAppThemeObservable().observeOn(AndroidSchedulers.mainThread())

    fun recordAnalyticSource(source: AppThemePickerScreen.AnalyticSource) {
        // Errors from the action are caught by the empty handler and go no further.
        Completable
            .fromAction { selectAndNotify(source) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { _ -> })
    }

    private fun selectAndNotify(source: AppThemePickerScreen.AnalyticSource) {
        // Passes the enum ordinal, so reordering AnalyticSource's constants changes the value
        // sent.
        service.initInteractionProtocol(source.ordinal)
        stateSubject.onNext(true)
    }
}
