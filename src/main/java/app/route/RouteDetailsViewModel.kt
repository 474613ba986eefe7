/*
 * Connects the route-details screen to a RouteDetailsBusinessService built on this view model's
 * coroutine scope. loadRoute and startItinerary start the work: each injects dependencies, stores
 * the character count, and hands a request to the service. requestRouteDetailsId instead returns a
 * context id directly. Each observe method wraps either one service stream or one of the two local
 * behavior subjects, and delivers on the main thread. When details arrive,
 * observeRouteDetailsLoaded pushes the map bounds and the map model into those subjects before
 * passing the details on. The tap methods forward user actions to the service's async calls.
 */
package app.route

import android.app.Application
import android.content.Context
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.TileOverlayOptions
import com.calvalio.droid.routedetails.service.RouteDetailsBusinessService
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.core.DisposableSubject
import com.calvalio.droid.shared.core.controller.MapController
import com.calvalio.droid.shared.model.cpp.ConnectingLines
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RouteDetails
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class RouteDetailsViewModel(application: Application) : BasicViewModel<RouteDetailsBusinessService>(application) {
    /**
     * Holds the last bounds pushed by centerMap, so a map view that subscribes later still
     * receives them.
     */
    private val centerMapSubject: DisposableSubject<LatLngBounds> = DisposableSubject.wrap(BehaviorSubject.create())
    /**
     * Holds the last map model taken from loaded route details.
     */
    private val mapViewModelSubject: DisposableSubject<MapViewModel> = DisposableSubject.wrap(BehaviorSubject.create())
    /**
     * This must be assigned before observeTripMapOverlay is called, because reading it unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mapController: MapController
    /**
     * Read when observeRouteDetailsLoaded builds its stream, so set it before calling that method.
     * Changing it later does not alter a stream that already exists.
     */
    private var numChars: Int = 0

    init {
        service = RouteDetailsBusinessService(viewModelScope)
    }

    private fun updateViewModel(details: RouteDetails) {
        // Feeds observeMapViewModel, and is called for each details emission in
        // observeRouteDetailsLoaded.
        mapViewModelSubject.onNext(details.getMapViewModel())
    }

    fun centerMap(details: RouteDetails) {
        // Any failure while getting the bounds is swallowed, so the subject keeps its previous
        // bounds and the map is not moved.
        try {
            centerMapSubject.onNext(details.mapRegionViewModel.getBounds())
        } catch (ignored: Throwable) {
        }
    }

    fun observeCenterMap(): Observable<LatLngBounds> {
        return centerMapSubject.observeOn(AndroidSchedulers.mainThread())
    }
    fun observeConnectingLines(): Observable<ConnectingLines> {
        return service.createPresentConnectingLinesObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeCrowdsourceInfo(): Observable<Pair<NearbyRoute, CrowdsourceLiveStats?>> {
        return service.createPresentCrowdsourceInfoObservable().observeOn(AndroidSchedulers.mainThread())
    }
        fun observeDismissView(): Observable<Boolean> {
        return service.createDismissViewObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeMapViewModel(): Observable<MapViewModel> {
        return mapViewModelSubject.observeOn(AndroidSchedulers.mainThread())
    }
    fun observeTripGo(): Observable<TripPlan> {
        // Debounce passes a plan on only after 500 ms with no newer one. For example, three Go
        // emissions 100 ms apart yield only the third, 500 ms after it.
        return service.createPresentGoObservable().debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
    }
    fun observeLeaderboard(): Observable<NearbyRoute> {
        return service.createPresentLeaderboardObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeRouteDetails(): Observable<Long> {
        return service.createPresentRouteDetailsObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeSchedule(): Observable<Long> {
        return service.createPresentScheduleObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeServiceAlerts(): Observable<Long> {
        return service.createPresentServiceAlertsObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeServiceAlertsSubscriptions(): Observable<NearbyRoute> {
        return service.createPresentServiceAlertsSubscriptionsObservable().observeOn(AndroidSchedulers.mainThread())
    }
        fun observeRecordException(): Observable<String> {
        return service.createRecordExceptionObservable().observeOn(AndroidSchedulers.mainThread())
    }
        fun observeActionSheet(): Observable<Long> {
        return service.createPresentActionSheetObservable().observeOn(AndroidSchedulers.mainThread())
    }
    fun observeRouteDetailsLoaded(): Observable<RouteDetails> {
        // The map step runs on the main thread for each emission. It centers the map first, then
        // publishes the map model, and only then sends the details downstream.
        return service.createRouteDetailsObservable(numChars).observeOn(AndroidSchedulers.mainThread())
            .map { routeDetails: RouteDetails ->
                centerMap(routeDetails)
                updateViewModel(routeDetails)
                routeDetails
            }
    }

    fun getNearbyRoute(id: Long): NearbyRoute? {
        return service.getService(id)
    }

    /**
     * Depends on mapController having been assigned.
     */
    fun observeTripMapOverlay(context: Context, model: MapViewModel): Observable<TileOverlayOptions> {
        return mapController.createMapViewTileOverlayOptions(context, model).observeOn(AndroidSchedulers.mainThread())
    }

    fun observeUnexpectedError(): Observable<Boolean> {
        return service.createUnexpectedErrorObservable().observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Stores numChars before starting the async action, so it is set for
     * observeRouteDetailsLoaded.
     */
    fun loadRoute(id: Long, numChars: Int) {
        TransitApp.getComponent().inject(this)
        this.numChars = numChars
        performActionAsync(id)
    }
    /**
     * Returns the inherited subject as is, without the main-thread hop the other streams add.
     */
    override fun getStateStream(): Observable<Boolean> {
        return stateSubject
    }
    fun startItinerary(service: NearbyRoute, placemark: Placemark?, centerPlace: Placemark, userLocationPlacemark: Placemark?, itinerarySource: RouteDetails.ItinerarySource,  isDeeplink: Boolean, numChars: Int, openAlert: Boolean, values: IntArray?) {
        // Stored first, so a later observeRouteDetailsLoaded uses this count.
        this.numChars = numChars
        TransitApp.getComponent().inject(this)
        // openAlert picks the alert request, which alone takes values. True is pushed to stateSubject
        // only after the chosen request returns without throwing.
        io.reactivex.Completable.create {
            // This block runs on an io thread, so the caller is never blocked. The empty error
            // handler means a request that throws leaves no sign other than the missing state
            // emission.
            if (openAlert) {
                // Here this.service is the business service, while the bare name service refers to
                // the NearbyRoute parameter.
                this.service.requestRouteDetailsForAlert(service, placemark, centerPlace, userLocationPlacemark, itinerarySource, isDeeplink, values)
            } else {
                this.service.requestRouteDetails(service, placemark, centerPlace, userLocationPlacemark, itinerarySource, isDeeplink)
            }
            stateSubject.onNext(true)
            it.onComplete()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({}, { _: Throwable -> })
    }

    fun setActiveIndex(index: Int) {
        service.selectPageAsync(index)
    }
    /**
     * Injects and then returns the context id synchronously on the caller's thread, unlike the
     * async tap methods.
     */
    fun requestRouteDetailsId(routeId: Int, routeVariant: Int, location: LatLng): Long {
        TransitApp.getComponent().inject(this)
        return service.createContextFromRouteId(routeId, routeVariant, location)
    }

    fun tapFavorite() {
        service.tapFavoriteAsync()
    }

    fun resumePlanning() {
        // Resuming maps to the service's Go tap.
        service.tapGOAsync()
    }

    fun stopPlanning() {
        // Stopping maps to the service's see-full-schedule tap.
        service.tapSeeFullScheduleAsync()
    }

    fun selectScheduleItem(scheduleViewItem: ScheduleViewItem) {
        // An express item goes to the cancel call instead of opening a trip. Every other item is
        // passed to tapTripAsync.
        if (scheduleViewItem.isExpress) {
            service.tapCancelScheduleItemAsync()
        } else {
            service.tapTripAsync(scheduleViewItem)
        }
    }
}
