/*
 * Connects an upsell screen to UpsellBusinessService. It exposes the service's navigation and
 * upsell streams on the Android main thread and forwards purchase completion, purchase restore and
 * analytics calls. The service gets viewModelScope, so its coroutine work is cancelled when the
 * view model is cleared. Lookups keyed by a navigation event's timestamp fall back to empty
 * strings.
 */
package app.ui.royale

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import com.calvalio.CAL.R
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.royale.service.UpsellBusinessService
import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The service is built in init, so every method below can rely on service being set.
 */
class UpsellViewModel(application: Application): BasicViewModel<UpsellBusinessService>(application) {
    init {
        service = UpsellBusinessService(viewModelScope)
    }

    /**
     * The completion signal is observed on the main thread, so subscribers can update UI directly.
     */
    fun completeBuy(result: BillingUtilities.BuyCompletionResult, navigationEvent: NavigationEvent): Completable {
        return service
                .didCompleteBuyRoyaleSubscription(result, navigationEvent)
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun restorePurchase(restorePurchaseResult: UpsellBusinessService.RestorePurchaseResult) {
        service.didRestorePurchases(restorePurchaseResult)
    }

    /**
     * Returns null when the service has no alert for this event or the context is null. The
     * dialog's only button is OK, with no listener, so it just closes the dialog.
     */
    fun buildAlertDialog(currentNavigationEvent: NavigationEvent, context: Context?): AlertDialog? {
        return service.getNavigationAlert(currentNavigationEvent)?.let { simpleAlert ->
            context?.let {
                AlertDialog.Builder(it).apply {
                    setTitle(simpleAlert.title)
                    setMessage(simpleAlert.message)
                    setPositiveButton(R.string.ok, null)
                }.create()
            }
        }
    }

    fun navigationEvents() = service.createNavigationEventObservable().observeOn(AndroidSchedulers.mainThread())

    /**
     * The product id is looked up by the event's timestamp; if nothing is stored for it, the
     * result is an empty string.
     */
    fun productIdFromNavigation(navigationEvent: NavigationEvent) = service.getProductIdFromContext(navigationEvent.timestamp) ?: ""

    fun upsellEvents() = service.createUpsellObservable().observeOn(AndroidSchedulers.mainThread())

    fun webPageUrlFromNavigation(navigationEvent: NavigationEvent) = service.getWebPageUrlFromContext(navigationEvent.timestamp) ?: ""

    /**
     * Fire-and-forget: the work runs on an io thread, both subscribe callbacks do nothing, and the
     * subscription is not kept.
     */
    fun trackAnalytics(analyticSource: UpsellScreen.AnalyticSource, label: String = "", slogan: String = "") {
        Completable.fromAction {
            service.startUpsellInteraction(analyticSource.ordinal, label, slogan)
            // True is pushed to stateSubject only after startUpsellInteraction returns without
            // throwing.
            stateSubject.onNext(true)
        }.subscribeOn(Schedulers.io()).subscribe({}, { _ -> })
    }
}
