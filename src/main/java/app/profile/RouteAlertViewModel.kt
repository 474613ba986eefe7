/*
 * Handles the route-alert and favorite actions on the profile screen for the route held in the
 * inherited service property. showAlertBottomSheet opens a subscription sheet with this view model
 * as its listener, and the sheet reports back through onSubscriptionChanged. On success, that
 * callback rebuilds the service from its native reference and emits the chosen alert type. On
 * failure, it emits true on the error stream. Views read both streams through the two getters,
 * which deliver on the main thread, and toggleFavorite changes the flag and then records analytics
 * and a service hit.
 */
package app.profile

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentManager
import com.calvalio.CAL.R
import com.calvalio.droid.routedetails.AlertSubscriptionSheet
import com.calvalio.droid.shared.core.DisposableSubject
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.stats.StatsManager
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.view_model.NearbyServiceViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.BehaviorSubject

class RouteAlertViewModel(application: Application) : NearbyServiceViewModel<NearbyRoute>(application),
    TransitLib.SubscriptionChangeListener {
    /**
     * This is a behavior subject, so a view that subscribes late still gets the last alert type
     * chosen.
     */
    private val alertSubscriptionSubject: DisposableSubject<NearbyRoute.AlertSubscriptionType> = DisposableSubject.wrap(BehaviorSubject.create())
    /**
     * This is a publish subject, so an error signal reaches only observers subscribed when it
     * fires and is never replayed.
     */
    private val showErrorMessage: DisposableSubject<Boolean> = DisposableSubject.wrap(PublishSubject.create())

    private fun logFavoriteStats(context: Context, action: Int) {
        // An action of 0 skips the analytics event, but the service hit below is still recorded.
        if (action != 0) {
            AnalyticUtility.getInstance(context).trackNearbyService(R.string.stats_profile, action, service)
        }
        StatsManager.getInstance()!!.recordServiceHit(service)
    }

    fun getAlertSubscriptions() : Observable<NearbyRoute.AlertSubscriptionType> {
        return alertSubscriptionSubject.observeOn(AndroidSchedulers.mainThread())
    }

    fun getShowErrorMessage() : Observable<Boolean> {
        return showErrorMessage.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * With no fragment manager there is nowhere to show the sheet, so the call does nothing.
     */
    fun showAlertBottomSheet(manager: FragmentManager?) {
        if (manager == null)
            return

        AlertSubscriptionSheet.newInstance()
            .also {
                it.service = service
                it.analyticsValue = R.string.stats_profile
                // Setting this listener routes the sheet's result into onSubscriptionChanged
                // below.
                it.subscriptionListener = this
            }
            .show(manager, "alert_bottom_sheet")
    }

    /**
     * The ordinal becomes an alert type only on success. A failed change sends true to the error
     * stream and leaves the held service untouched.
     */
    override fun onSubscriptionChanged(ordinal: Int, subscribed: Boolean) {
        if (subscribed) {
            // Replaces the held service with one rebuilt from its own native reference. This is
            // skipped when no service is set, but the alert type below is still emitted.
            service?.run {
                setNearbyService(NearbyRoute.fromCppRef(get_ref()))
            }
            alertSubscriptionSubject.onNext(NearbyRoute.AlertSubscriptionType.byOrdinal(ordinal))
        } else {
            showErrorMessage.onNext(true)
        }
    }

    fun toggleFavorite(context: Context, favorite: Boolean) {
        service?.setFavorite(favorite)
        AnalyticUtility.getInstance(context).trackFavoriteToggle(service, R.string.stats_profile)
        // The favorite flag picks the add or remove action string that is logged with the service
        // hit.
        logFavoriteStats(context, if(favorite) R.string.stats_add_favorite else R.string.stats_remove_favorite)
    }
}
