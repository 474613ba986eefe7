package account.history.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.account_history.service.AccountHistoryBusinessService
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistory
import com.calvalio.droid.shared.view_model.BasicViewModel
import k9.p_2
import m9.a_2

class AccountHistoryViewModel(application: Application) : BasicViewModel<AccountHistoryBusinessService>(application) {
    init {
        // The service is created with viewModelScope here, so it exists before any method below is
        // called.
        viewModuleService = AccountHistoryBusinessService(viewModelScope)
    }

    fun observeAccountHistory(): p_2<AccountHistory> {
        // Each call asks the service for a new observable instead of reusing one.
        return viewModuleService.createAccountHistoryObservable().W(a_2.a())
    }

    fun getMapLayerAction(transactionId: Long): MapLayerAction {
        return viewModuleService.getMapLayerAction(transactionId)
    }

    fun observeNavigationEvents(): p_2<NavigationEvent> {
        return viewModuleService.createNavigationObservable().W(a_2.a())
    }

    fun getSharingSystemFeed(transactionId: Long): SharingSystemFeed? {
        return viewModuleService.getSharingSystemFeed(transactionId)
    }

    /**
     * true reaches stateSubject only after attachSharingFeed returns. If that call throws, nothing
     * is emitted.
     */
    fun shareFeedInBackground(feed: SharingSystemFeed) {
        k9.a_2.g {
            viewModuleService.attachSharingFeed(feed)
            stateSubject.onNext(true)
        }.n(u9.a_2.b()).j()
    }
}
