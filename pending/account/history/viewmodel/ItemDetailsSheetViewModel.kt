package account.history.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.account_history.service.ItemDetailsSheetBusinessService
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheet
import com.calvalio.droid.shared.view_model.BasicViewModel
import k9.p_2
import m9.a_2

class ItemDetailsSheetViewModel(application: Application) : BasicViewModel<ItemDetailsSheetBusinessService>(application) {
    init {
        // Built with viewModelScope before any delegating method can run. Every method below
        // passes straight through to this service.
        viewModuleService = ItemDetailsSheetBusinessService(viewModelScope)
    }

    /**
     * May be null for a transaction, so callers must handle a missing URL.
     */
    fun getContactUrl(transactionId: Long): String? {
        return viewModuleService.getContactUrl(transactionId)
    }

    fun observeItemDetailsSheet(): p_2<ItemDetailsSheet> {
        // Returns a new observable from the service on each call.
        return viewModuleService.createItemDetailsSheetObservable().W(a_2.a())
    }

    fun getMapLayerAction(transactionId: Long): MapLayerAction {
        return viewModuleService.getMapLayerAction(transactionId)
    }

    fun observeNavigationEvents(): p_2<NavigationEvent> {
        return viewModuleService.createNavigationObservable().W(a_2.a())
    }

    /**
     * Null when the service has no feed for this transaction.
     */
    fun getSharingSystemFeed(transactionId: Long): SharingSystemFeed? {
        return viewModuleService.getSharingSystemFeed(transactionId)
    }
}
