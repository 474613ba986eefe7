package app.ui.royale

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.royale.service.InterstitialUpsellBusinessService
import com.calvalio.droid.shared.core.BillingUtilities
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.InterstitialUpsell
import com.calvalio.droid.shared.view_model.BasicViewModel
import k9.p_2

class InterstitialUpsellViewModel(app: Application) :
    BasicViewModel<InterstitialUpsellBusinessService>(app) {

    init {
        service = InterstitialUpsellBusinessService(viewModelScope)
    }

    fun onBuyCompleted(
        result: BillingUtilities.BuyCompletionResult,
        navEvent: NavigationEvent
    ): k9.a_2 {
        // The billing result and the navigation event are handed to the service together.
        return service.didCompleteBuyRoyaleSubscription(result, navEvent)
            .h(m9.a_2.a())
    }

    fun getUpsellObservable(): p_2<InterstitialUpsell> =
        service.createInterstitialUpsellObservable().W(m9.a_2.a())

    fun getUpsellNavigationObservable(): p_2<NavigationEvent> =
        service.createNavigationEventObservable().W(m9.a_2.a())

    /**
     * The product id is looked up by the event's timestamp. A missing id becomes "", so callers
     * must treat an empty string as no product.
     */
    fun getProductId(navEvent: NavigationEvent): String =
        service.getProductIdFromContext(navEvent.timestamp) ?: ""
}
