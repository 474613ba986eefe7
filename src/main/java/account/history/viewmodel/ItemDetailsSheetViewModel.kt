/*
 * Backs an item details sheet by passing calls to its own business service. The sheet and
 * navigation streams are observed on the Android main thread. Contact URL, map layer action and
 * sharing feed are looked up by transaction id straight from the service, on whichever thread
 * calls them.
 */
package account.history.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.account_history.service.ItemDetailsSheetBusinessService
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.ItemDetailsSheet
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ItemDetailsSheetViewModel(application: Application) : BasicViewModel<ItemDetailsSheetBusinessService>(application) {
    init {
        // The service is tied to viewModelScope, so its lifetime follows this view model.
        service = ItemDetailsSheetBusinessService(viewModelScope)
    }

    /**
     * The result is nullable, so callers must handle a transaction without a contact URL.
     */
    fun getContactUrl(transactionId: Long): String? {
        return service.getContactUrl(transactionId)
    }

    fun observeItemDetailsSheet(): Observable<ItemDetailsSheet> {
        return service.createItemDetailsSheetObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun getMapLayerAction(transactionId: Long): MapLayerAction {
        return service.getMapLayerAction(transactionId)
    }

    fun observeNavigationEvents(): Observable<NavigationEvent> {
        return service.createNavigationObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun getSharingSystemFeed(transactionId: Long): SharingSystemFeed? {
        return service.getSharingSystemFeed(transactionId)
    }
}
