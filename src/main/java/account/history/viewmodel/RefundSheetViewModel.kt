/*
 * Backs a refund sheet through a dedicated business service. Its sheet and navigation streams are
 * switched to the Android main thread. The refund policy URL is fetched synchronously by
 * transaction id and may be null.
 */
package account.history.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.account_history.service.RefundSheetBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.account_history.RefundSheet
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class RefundSheetViewModel(application: Application) : BasicViewModel<RefundSheetBusinessService>(application) {
    init {
        // The service is created with viewModelScope, which is cancelled when this view model is
        // cleared.
        service = RefundSheetBusinessService(viewModelScope)
    }

    fun observeNavigationEvents(): Observable<NavigationEvent> {
        return service.createNavigationObservable().observeOn(AndroidSchedulers.mainThread())
    }

    fun getRefundPolicyUrl(transactionId: Long): String? {
        return service.getRefundPolicyUrl(transactionId)
    }

    fun observeRefundSheet(): Observable<RefundSheet> {
        return service.createRefundSheetObservable().observeOn(AndroidSchedulers.mainThread())
    }
}
