/*
 * Backs the nearby-transit widget. handleIntent resets the widget, handles route clicks, refreshes
 * all widgets or refetches nearby services. A fetch subscribes a DisposableObserver to
 * nearbyRouteController.observeNearby. handleResult then reports an error, merges an UPDATE into
 * the stored services or replaces them with a NEARBY result, and publishes them to servicesData. A
 * one-shot one-minute Handler timer, started in onPrepare, calls onRelease, which records view
 * stats and emits a reset. Services older than two minutes count as stale and are refetched.
 */
package nearby.widget.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Handler
import com.google.android.gms.maps.model.LatLng
import com.calvalio.CAL.R
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.model.ErrorType
import com.calvalio.droid.shared.model.cpp.NearbyResult
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.stats.StatsManager
import com.calvalio.droid.widget.WidgetViewModel
import com.calvalio.droid.widget.nearby_widget.provider.TransitAppWidgetProvider
import io.reactivex.observers.DisposableObserver
import location.StickyLiveData
import nearby.rideshare.NearbyRoutePresenter
import nearby.rideshare.NearbyRouteSource

class NearbyWidgetViewModel : WidgetViewModel {
    private val statsManager: StatsManager
    /**
     * Null until the first NEARBY result arrives; isStale treats null as stale.
     */
    private var services: Array<NearbyService?>? = null
    private var lastResult: NearbyResult? = null
    /**
     * Time in milliseconds of the last NEARBY result; UPDATE results do not change it.
     */
    private var lastUpdateTime: Long = 0

    lateinit var nearbyRouteController: NearbyRouteSource

    private var refreshHandler: Handler? = null
    private val refreshRunnable: Runnable
    private var resultObserver: DisposableObserver<NearbyResult>? = null
    /**
     * Starts at route 0 and time 0, so the first real click is never recent, because the 700 ms
     * window has long passed.
     */
    private var lastClick: ClickInfo
    private val servicesData: StickyLiveData<Array<NearbyService?>?> = StickyLiveData()
    private val resetData: StickyLiveData<Unit> = StickyLiveData()
    private val errorData: StickyLiveData<NearbyError> = StickyLiveData()
    private val loadingData: StickyLiveData<Boolean> = StickyLiveData()
    private val clickData: StickyLiveData<ClickInfo> = StickyLiveData()
    /**
     * Set when a click arrives before any services are known; the next NEARBY result then replays
     * the click through applyLastClick.
     */
    private var awaitingInitialLoad: Boolean = false

    class NearbyError(private val errorType: ErrorType, val titleId: Int) {

        fun getErrorType(): ErrorType {
            return this.errorType
        }
    }

    class ClickInfo(private var routeId: Int, private val timestamp: Long, val position: Int) {

        fun isRecentClick(i: Int): Boolean {
            // A click is recent when it is on the same route within 700 ms; clicks on route 5 at t
            // and t+500 match, but at t+800 they do not.
            return System.currentTimeMillis() - this.timestamp < 700 && i == this.routeId
        }

        fun getRouteId(): Int {
            return this.routeId
        }
    }

    constructor(application: Application) : super(application) {
        this.statsManager = StatsManager.obtain(application)
        this.refreshRunnable = createRefreshRunnable()
        this.lastClick = ClickInfo(0, 0L, 0)

        val component = TransitApp.getComponent()

        // Injection fills nearbyRouteController when the component is available.
        if (component != null) {
            component.inject(this)
        } else {
            NearbyWidgetViewModel(application, NearbyRoutePresenter())
        }
    }

    constructor(application: Application, nearbyRouteController: NearbyRouteSource) : super(application) {
        this.statsManager = StatsManager.obtain(application)
        this.refreshRunnable = createRefreshRunnable()
        this.lastClick = ClickInfo(0, 0L, 0)

        // This constructor takes the controller directly instead of injecting it.
        this.nearbyRouteController = nearbyRouteController
    }

    // Applies the last click to the matching route, or loads the services first if none are known yet.
    private fun applyLastClick() {
        val services = this.services
        if (services == null) {
            fetchNearby()
            // Lets handleResult's NEARBY branch come back here once services arrive.
            this.awaitingInitialLoad = true
        } else {
            for (service in services) {
                if (service is NearbyRoute) {
                    val nearbyRoute = service
                    // Matches on the global route id and flips the direction using the clicked
                    // position.
                    if (nearbyRoute.getGlobalRouteID() == this.lastClick.getRouteId()) {
                        nearbyRoute.changeDirection(this.lastClick.position)
                    }
                }
            }
            this.awaitingInitialLoad = false
            showServices()
        }
    }

    private fun disposeResultObserver() {
        val disposableObserver = this.resultObserver
        if (disposableObserver != null) {
            disposableObserver!!.dispose()
        }
    }

    private fun fetchNearby() {
        // Shows loading before the new fetch starts.
        onRefresh()
        // Disposes any earlier observer, so only the latest fetch delivers results.
        disposeResultObserver()
        this.resultObserver = object : DisposableObserver<NearbyResult>() {
            // Per-subscription flag, so routes are requested once, on the first error-free result.
            private var routesRequested: Boolean = false


            override fun onNext(nearbyResult: NearbyResult) {
                handleResult(nearbyResult)

                if (!this.routesRequested && nearbyResult.getError() == null) {
                    this.routesRequested = true
                    // For a result with 8 services, this calls fetchRoutes(0, 8, true, 20L,
                    // result).
                    val intValue = Integer.valueOf(countServices(nearbyResult))
                    nearbyRouteController.fetchRoutes(0, intValue.toInt(), true, 20L, nearbyResult)
                }
            }

            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                // A stream failure hides loading and shows the generic MESSAGE error.
                hideLoading()
                getErrorData().value = NearbyError(ErrorType.MESSAGE, ErrorType.MESSAGE.getTitleId())
            }

        }

        // doFinally clears the last result's routes when the stream ends, fails or is disposed.
        nearbyRouteController.observeNearby(LatLng(0.0, 0.0), true)
                .doFinally {
                    clearPendingResult()
                }
                .subscribe(this.resultObserver!!)
    }

    private fun clearPendingResult() {
        val nearbyResult = this.lastResult
        if (nearbyResult != null) {
            // Asks the controller to clear that result's routes, then drops the reference so it is
            // not cleared twice.
            nearbyRouteController.clearRoute(nearbyResult)
            this.lastResult = null
        }
    }

    fun getErrorData(): StickyLiveData<NearbyError> {
        return this.errorData
    }

    fun getLoadingData(): StickyLiveData<Boolean> {
        return this.loadingData
    }

    fun getResetData(): StickyLiveData<Unit> {
        return this.resetData
    }

    fun getClickData(): StickyLiveData<ClickInfo> {
        return this.clickData
    }

    fun getServicesData(): StickyLiveData<Array<NearbyService?>?> {
        return this.servicesData
    }

    fun handleIntent(intent: Intent?) {
        // Loading is shown for every call, including a null intent or a missing action.
        onRefresh()
        if (intent != null) {
            val action = intent.action

            if (action != null) {
                // Any action not matched below, including unknown strings, falls through to
                // refetchNearby.
                when (action) {
                    "TRANSIT_APPWIDGET_RESET" -> {
                        TransitAppWidgetProvider.resetWidgets(getApplication<Application>())
                        onRelease()
                    }
                    "TRANSIT_APPWIDGET_CLICK" -> {
                        // Both extras default to 0 when missing.
                        val intExtra = intent.getIntExtra("id", 0)
                        val intExtra2 = intent.getIntExtra("position", 0)
                        // Recentness is judged against the previous click before it is
                        // overwritten.
                        val isRecentClick = this.lastClick.isRecentClick(intExtra)
                        this.lastClick = ClickInfo(intExtra, System.currentTimeMillis(), intExtra2)
                        // A repeat click on the same route within 700 ms is published to clickData
                        // instead of changing direction.
                        if (isRecentClick) {
                            getClickData().value = this.lastClick
                        } else {
                            applyLastClick()
                        }
                    }
                    "TRANSIT_APPWIDGET_REFRESH" -> (getApplication<Application>() as TransitApp).updateWidgets()
                    else -> refetchNearby()
                }
            }
        }
    }

    private fun countServices(nearbyResult: NearbyResult): Int {
        // A null services list counts as 0.
        return nearbyResult.getServices()?.size ?: 0
    }

    private fun handleResult(nearbyResult: NearbyResult) {
        // Stored so clearPendingResult can clear its routes later.
        this.lastResult = nearbyResult
        if (nearbyResult.getError() != null) {
            hideLoading()
            // Uses the error's own title id.
            getErrorData().value = NearbyError(nearbyResult.getError(), nearbyResult.getError().getTitleId())
        } else if (nearbyResult.getServices() == null || nearbyResult.getServices().isEmpty()) {
            hideLoading()
            // An empty or missing service list is shown as a no-nearby-lines message.
            getErrorData().value = NearbyError(ErrorType.MESSAGE, R.string.no_nearby_lines)
        } else {
            val type = nearbyResult.getType()
            // UPDATE replaces stored services that are equal to incoming ones and keeps the rest;
            // stored [A,B,C] with update [B'] where B' equals B becomes [A,B',C].
            if (type == NearbyResult.UPDATE) {
                val services = this.services
                if (services != null) {
                    var i = 0
                    for (nearbyService in services) {
                        val nextIndex = i + 1
                        for (nearbyService2 in nearbyResult.getServices()) {
                            if (nearbyService == nearbyService2) {
                                services[i] = nearbyService2
                            }
                        }
                        i = nextIndex
                    }
                }
                showServices()
            } else if (type == NearbyResult.NEARBY) {
                // A NEARBY result whose first element is null is ignored and keeps the prior
                // services.
                if (nearbyResult.getServices()!![0] == null) {
                    return
                }
                this.services = nearbyResult.getServices()
                this.lastUpdateTime = System.currentTimeMillis()
                if (this.awaitingInitialLoad) {
                    applyLastClick()
                } else {
                    showServices()
                }
            }
        }
    }

    fun refetchNearby() {
        // Refetches only when the data is stale and location permission is granted; otherwise it
        // re-shows the cached services.
        if (isStale()) {
            val locationViewModel = getLocationViewModel()
            if (locationViewModel != null) {
                if (locationViewModel.hasPermissions()) {
                    refreshIfNeeded(getApplication<Application>())
                    fetchNearby()
                    return
                }
            }
        }
        showServices()
    }

    private fun hideLoading() {
        getLoadingData().value = false
    }

    private fun removeServices() {
        val services = this.services
        if (services != null) {
            for (service in services) {
                // Records each service as viewed and then ends the session; nothing happens when
                // there are no services.
                this.statsManager.recordNearbyView(service)
            }
            this.statsManager.endSession()
        }
    }

    private fun isStale(): Boolean {
        // Stale when there are no services or the last NEARBY result is older than 120000 ms; for
        // example, a result from 130 s ago is stale.
        return this.services == null || System.currentTimeMillis() - this.lastUpdateTime > 120000
    }

    private fun startRefreshTimer() {
        // Handler() binds to the calling thread's Looper.
        val handler = Handler()
        this.refreshHandler = handler
        // Fires once after 60000 ms and is not reposted; onRelease stops it.
        handler.postDelayed(this.refreshRunnable, 60000)
    }

    private fun stopRefreshTimer() {
        this.refreshHandler?.removeCallbacks(this.refreshRunnable)
        // Nulling the handler lets the next onPrepare start a fresh timer.
        this.refreshHandler = null
    }

    private fun createRefreshRunnable(): Runnable {
        return Runnable { onRefreshTimer() }
    }

    private fun onRefreshTimer() {
        // Expiry of the timer performs a full release.
        onRelease()
    }

    private fun showServices() {
        hideLoading()
        val serviceArr = this.services
        // A null or empty array is not published, so observers keep their previous value.
        if (serviceArr != null && serviceArr.isNotEmpty()) {
            getServicesData().value = this.services
        }
    }

    override fun onRefresh() {
        getLoadingData().value = true
    }

    override fun onActiveChanged(active: Boolean) {}

    override fun onPrepare(context: Context) {
        // The guard keeps more than one timer from being pending at once.
        if (this.refreshHandler != null) {
            return
        }
        startRefreshTimer()
    }

    override fun onRelease() {
        stopRefreshTimer()
        disposeResultObserver()
        removeServices()
        // The services array is kept by removeServices, so it is republished here and loading is
        // hidden.
        showServices()
        getResetData().value = Unit
        // Below Android O, periodic updates are scheduled through the provider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TransitAppWidgetProvider.scheduleUpdates(getApplication<Application>())
        }
    }

    override fun onLocation(location: Location) {
        // Every location fix triggers a full fetch, with no staleness check as in refetchNearby.
        fetchNearby()
    }
}
