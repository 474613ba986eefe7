/*
 * Links the interstitial upsell screen to its business service. It forwards purchase results and
 * delivers the upsell and navigation streams and the purchase outcome on the main thread.
 */
package app.ui.royale

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.royale.service.InterstitialUpsellBusinessService
import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.InterstitialUpsell
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable

class InterstitialUpsellViewModel(app: Application) :
    BasicViewModel<InterstitialUpsellBusinessService>(app) {

    init {
        service = InterstitialUpsellBusinessService(viewModelScope)
    }

    fun onBuyCompleted(
        result: BillingUtilities.BuyCompletionResult,
        navEvent: NavigationEvent
    ): Completable {
        // observeOn moves only the completion or error signal to the main thread; the caller must
        // subscribe to the returned Completable.
        return service.didCompleteBuyRoyaleSubscription(result, navEvent)
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUpsellObservable(): Observable<InterstitialUpsell> =
        service.createInterstitialUpsellObservable().observeOn(AndroidSchedulers.mainThread())

    fun getUpsellNavigationObservable(): Observable<NavigationEvent> =
        service.createNavigationEventObservable().observeOn(AndroidSchedulers.mainThread())

    fun getProductId(navEvent: NavigationEvent): String =
        service.getProductIdFromContext(navEvent.timestamp) ?: ""
}
