/*
 * Gives an account history screen its data by passing calls to a business service that is built on
 * this view model's coroutine scope. The history and navigation streams are moved onto the Android
 * main thread before subscribers see them. Per-transaction lookups return the service's result
 * directly. Sharing a feed runs on an IO thread and then pushes true into the inherited state
 * subject.
 */
package account.history.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.account_history.service.AccountHistoryBusinessService
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistory
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class AccountHistoryViewModel(application: Application) : BasicViewModel<AccountHistoryBusinessService>(application) {
    init {
        // The service gets viewModelScope, which is cancelled when this view model is cleared.
        service = AccountHistoryBusinessService(viewModelScope)
    }

    fun observeAccountHistory(): Observable<AccountHistory> {
        return service.createAccountHistoryObservable().observeOn(AndroidSchedulers.mainThread())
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

    fun shareFeedInBackground(feed: SharingSystemFeed) {
        // The work is scheduled on Schedulers.io(), so the caller returns at once and the attach
        // step never runs on the main thread.
        io.reactivex.Completable.fromAction {
            service.attachSharingFeed(feed)
            // This runs only if attachSharingFeed returns without throwing; otherwise the
            // Completable ends in the empty error handler and no state is pushed.
            stateSubject.onNext(true)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({}, { _ -> })
    }
}
