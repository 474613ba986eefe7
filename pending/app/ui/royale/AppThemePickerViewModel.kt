package app.ui.royale

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.royale.AppThemePickerScreen
import com.calvalio.droid.royale.service.AppThemePickerBusinessService
import com.calvalio.droid.shared.model.cpp.royale.AppTheme
import com.calvalio.droid.shared.view_model.BasicViewModel
import k9.p_2

class AppThemePickerViewModel(app: Application) :
    BasicViewModel<AppThemePickerBusinessService>(app) {

    init {
        service = AppThemePickerBusinessService(viewModelScope)
    }

    fun observeAppTheme(): p_2<AppTheme> =
        service.createAppThemeObservable().W(m9.a_2.a())

    /**
     * The service receives the enum ordinal, so reordering AnalyticSource constants changes the
     * value passed on.
     */
    fun recordAnalyticSource(source: AppThemePickerScreen.AnalyticSource) {
        k9.a_2
            .g { selectAndNotify(source) }
            .n(u9.a_2.b())
            .j()
    }

    private fun selectAndNotify(source: AppThemePickerScreen.AnalyticSource) {
        service.initInteractionProtocol(source.ordinal)
        // True is emitted only after the interaction protocol has been initialised.
        stateSubject.onNext(true)
    }
}
