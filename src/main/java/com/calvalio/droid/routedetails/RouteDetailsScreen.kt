/*
 * Shows a transit route's details as a stop list laid over a map, sliding the screen up from below
 * the display on its first show. setUpViews reads the fragment arguments and asks
 * RouteDetailsViewModel either to start an itinerary or to load a route details context.
 * onViewModelLoaded subscribes to the view model's streams, and each loaded RouteDetails flows
 * through updateView into the adapter list, the crowdsource button and the map placemarks. The map
 * side starts in onMapReady, which defers onMapLoaded to draw placemarks and tile overlays and to
 * fit the camera to bounds the view model emits. Flags such as animateIn, entranceAnimated,
 * cameraLocked and connected carry state between lifecycle callbacks, the scroll and camera
 * listeners, and the animations.
 */
package com.calvalio.droid.routedetails

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import bottomsheets.TransitBottomSheet
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.CAL.R
import com.calvalio.droid.go.dialog.GoStatsBottomSheet
import com.calvalio.droid.routedetails.adapter.RouteDetailsAdapter
import com.calvalio.droid.routedetails.adapter.RouteDetailsHeaderHolder
import com.calvalio.droid.royale.LeaderboardScreen
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.AppViewModel
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.events.BannerEventBus
import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.ConnectingLines
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.RouteDetails
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.screen.BasicViewModuleBaseMapScreen
import com.calvalio.droid.shared.ui.AnimatedMapView
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ConnectivityLiveData
import com.calvalio.droid.shared.util.TransitConnectivityManager
import com.calvalio.droid.shared.util.CameraUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.MapScreenBinding
import animation.AnimationInterpolator
import io.reactivex.disposables.Disposable
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.GoogleMap
import org.json.JSONException
import org.json.JSONObject
import overlays.MapHudOverlayHelper
import app.transit.motion.ViewAnimations
import app.touch.ViewUtils
import app.route.RouteDetailsViewModel

class RouteDetailsScreen :
    BasicViewModuleBaseMapScreen<RouteDetailsViewModel>(R.layout.route_details_screen, R.string.stats_route_details, RouteDetailsViewModel::class.java),
    RouteDetailsHeaderHolder.RouteDetailsListener {

    /**
     * Read in onViewCreated for its connectivity stream, which drives the offline banner; while it
     * is null, no connectivity updates are observed.
     */
    @JvmField
    var transitConnectivityManager: TransitConnectivityManager? = null

    /**
     * Activity-scoped view model whose billing value is used as the height of extra space at the
     * bottom of the stop list.
     */
    private var activityViewModel: AppViewModel? = null
    private lateinit var binding: MapScreenBinding
    /**
     * Route the screen shows, either from the SERVICE argument or looked up by route details
     * context in setUpViews; vehicle sheets and the leaderboard need it.
     */
    private var service: NearbyRoute? = null

    /**
     * Index into routeDetails.pages of the direction shown; set from selectedPage on each load and
     * by onPageSelected.
     */
    private var selectedDirection: Int = 0

    private var routeDetails: RouteDetails? = null
    /**
     * Current adapter actionClicks subscription, kept so updateList can drop it from disposables
     * before subscribing again.
     */
    private var adapterSubscription: Disposable? = null

    /**
     * Current tile stream subscription, replaced together with tileOverlay in updateMapTiles.
     */
    private var tileSubscription: Disposable? = null
    /**
     * Set once the user moves the map by gesture or taps the location button; from then on
     * fitBounds leaves the camera alone.
     */
    private var cameraLocked: Boolean = false
    /**
     * True until the first successful fitBounds, and that first camera move is never animated.
     */
    private var needsInitialFit: Boolean = true
    private lateinit var adapter: RouteDetailsAdapter
    private var tileOverlay: TileOverlay? = null
    private var overlayHelper: MapHudOverlayHelper? = null
    /**
     * Becomes true when the slide-in started by updateView ends; it removes the 1 s delay on the
     * crowdsource button and enables the slide-out on exit.
     */
    private var entranceAnimated: Boolean = false
    /**
     * Makes updateList apply the scroll padding and schedule onScreenReady only for the first list
     * it builds.
     */
    private var scrollPending = true
    /**
     * Lets onLoadMoreRequested reload just once until the next onStart clears it.
     */
    private var loadRequested = false
    /**
     * Holds the OPEN_ALERT argument read in setUpViews; onViewCreated clears it after using it to
     * skip the offscreen start.
     */
    private var openAlert: Boolean = false
    /**
     * Last known connectivity, seeded in onViewCreated and updated by updateOfflineBanner; it
     * hides the crowdsource button and picks which error dialog a failed subscription shows.
     */
    private var connected: Boolean = false

    // The screen slides up from offscreen on its first show; opened for an alert it appears in place.
    private var animateIn = true
    /**
     * Read by updateList and onCreateAnimator; updateView resets it to false on each load.
     */
    private var skipAnimations = false

    /**
     * The full display height, so a view translated by it sits just below the screen.
     */
    private fun getOffscreenTranslation(): Int = resources.displayMetrics.heightPixels

    private fun getTopPadding(): Int = cachedInsetTop

    /**
     * Camera moves in fitBounds animate only while the fragment is resumed.
     */
    private fun shouldAnimate(): Boolean = isResumed

    private fun dismissSelection() = clearRouteMarker()

    // The map is set up only once the entrance slide is over.
    private fun onScreenReady() = initMapIfReady()

    private fun onContentLoaded() = hideLoading()

    /**
     * Keeps the map buttons and the banner in step with how far the stop list has scrolled over
     * the map.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val b = binding
            // Scroll position in pixels including the list's top padding, so it can be compared
            // with the y positions of the views above the map.
            val scrollY = (recyclerView.paddingTop + recyclerView.computeVerticalScrollOffset()).toFloat()

            val y = b.currentLocationButton.y + b.topContent.y + b.currentLocationButton.height
            // The location button hides while the list covers its bottom edge; while tracking
            // location, this listener leaves it as it is.
            if (!isTrackingLocation() && scrollY <= y) {
                b.currentLocationButton.visibility = View.GONE
            } else if (!isTrackingLocation()) {
                b.currentLocationButton.visibility = View.VISIBLE
            }

            // The compass shows only when the list has scrolled past it, tracking is off and the
            // map zoom is not 0.
            val y2 = b.compassButton.y + b.topContent.y + b.currentLocationButton.height
            if (scrollY <= y2) {
                b.compassButton.visibility = View.GONE
            } else if (!isTrackingLocation()) {
                val map = getMap()
                if (map != null && map.cameraPosition.zoom != 0f) {
                    b.compassButton.visibility = View.VISIBLE
                }
            }

            val banner = getBanner()
            if (banner != null) {
                // The banner fades in as the list crosses it: with banner.y 100 and height and
                // measuredHeight 50, scrollY 125 gives alpha 0.5, and 150 or more gives 1.
                banner.alpha = when {
                    scrollY > (banner.y + banner.height) -> 1f
                    scrollY < banner.y -> 0f
                    else -> ((scrollY - banner.y) / banner.measuredHeight)
                }
            }
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        binding = MapScreenBinding.bind(v)
        super.onViewCreated(v, savedInstanceState)

        // Tags this screen's banner with the offline filter that updateOfflineBanner posts and
        // clears.
        val filteredBanner = getBanner()
        filteredBanner?.filter = Banner.Filter.OFFLINE_BANNER

        val transitActivity = activity as TransitActivity
        activityViewModel = ViewModelProvider(transitActivity).get(
            AppViewModel::class.java
        )

        val arguments = arguments
        // Setup runs only when arguments exist and at least one of SERVICE, ROUTE_DETAILS_CONTEXT
        // or GLOBAL_ROUTE_ID is absent. Every factory below leaves at least one of them out, so
        // their screens take this path; no arguments, or all three keys present, lead to the empty
        // screen.
        if (arguments != null
            && (!arguments.containsKey(SERVICE)
                    || !arguments.containsKey(ROUTE_DETAILS_CONTEXT)
                    || !arguments.containsKey(GLOBAL_ROUTE_ID))
        ) {
            dismissSelection()
            binding.run {
                currentLocationButton.scaleType = ImageView.ScaleType.CENTER
                ViewUtils.run { currentLocationButton.hideLoading() }

                currentLocationButton.visibility = View.GONE
                // The list's size may change with its contents, and item changes are drawn without
                // item animations.
                stopList.setHasFixedSize(false)
                stopList.setItemAnimator(null)
                stopList.addOnScrollListener(scrollListener)
                if (animateIn) {
                    // The root view gets a callback that shows the empty screen, plus the overlay
                    // and stop list ids from the id helpers.
                    root.setListener { core.showEmptyScreen() }
                    root.setupCustomOverlayViewIds(routeDetailsOverlayIds)
                    root.setupMovableViewIds(stopListIds)
                    // The view starts offscreen, and the slide up happens in updateView or
                    // onCreateAnimator; opened for an alert, it has no slide and stays in place.
                    if (openAlert) {
                        animateIn = false
                        openAlert = false
                    } else {
                        v.translationY = getOffscreenTranslation().toFloat()
                    }
                }

                // The avatar opens the leaderboard for the service until updateCrowdsourceButton
                // gives it a different click action.
                avatarButton.setOnClickListener { displayLeaderboard(service) }
            }

            activityViewModel?.billing
                ?.observe(viewLifecycleOwner, Observer<Int?> { height: Int? -> val bottomHeight = height ?: 0
                    val details = routeDetails
                    if (details != null) {
                        val direction = selectedDirection
                        // Skipped when no page is selected or the index is past the loaded pages.
                        if (direction != -1 && direction < details.pages.size) {
                            val page = details.pages[selectedDirection]
                            val items = ArrayList<Any?>()
                            items.add(routeDetails)
                            items.addAll(listOf(*page.items))
                            if (bottomHeight > 0 && items[items.size - 1] != null) {
                                items.add(null)
                            }
                            adapter.setBottomSpace(bottomHeight)
                            adapter.submitList(items)
                        }
                    }
                })

            // Seeds connected before the first connectivity update arrives.
            connected = TransitConnectivityManager.isConnected(this.getContext())
            val manager = transitConnectivityManager
            manager?.connectivityLiveData
                ?.observe(viewLifecycleOwner, Observer<ConnectivityLiveData.ConnectivityStatus?> { status ->
                    updateOfflineBanner(status?.isConnected == true)
                })
            return
        }
        core.showEmptyScreen()
    }

    override fun setUpViews() {
        val arguments = arguments
        if (arguments == null) {
            core.showEmptyScreen()
            return
        }
        // The route comes from one of three arguments: a serialized NearbyRoute, a global route id
        // with a direction, or a route details context. Each factory sets one of them.
        service = arguments.getSerializable(SERVICE) as NearbyRoute?
        val stopPlacemark = arguments.getSerializable(STOP_PLACEMARK) as Placemark?
        val isFromAllRoute = arguments.getBoolean(IS_FROM_ALL_ROUTE, false)
        // Defaults to 0 when absent; it is an ItinerarySource ordinal, mapped back below with
        // values().
        val source = arguments.getInt(SOURCE)
        val globalRouteId = arguments.getInt(GLOBAL_ROUTE_ID, -1)
        val directionId = arguments.getInt(DIRECTION_ID, -1)
        val stableStopIds = arguments.getIntArray(STABLE_STOP_IDS)
        var routeDetailsContext = arguments.getLong(ROUTE_DETAILS_CONTEXT, -1L)
        openAlert = arguments.getBoolean(OPEN_ALERT, false)
        val transitActivity = activity as TransitActivity
        // Passed as the region id to both startItinerary and loadRoute.
        val regionId = transitActivity.gridCellWidth
        val route = service
        // With a service, the view model starts the itinerary directly. routeDetailsContext stays
        // -1 because the service factories never set it, so loadRoute below is skipped.
        if (route != null) {
            viewModel.startItinerary(
                route,
                stopPlacemark,
                transitActivity.locationOrCurrent,
                locationViewModel.currentPlacemark.value,
                RouteDetails.ItinerarySource.values()[source],
                isFromAllRoute,
                regionId,
                openAlert,
                stableStopIds
            )
        } else if (globalRouteId != -1) {
            // Position for the lookup: the last known location, else the current placemark, else
            // (0, 0).
            val location = locationViewModel.lastKnownLocationLiveData.value
            val currentPlacemark = locationViewModel.currentPlacemark.value
            val latLng: LatLng = if (location != null) {
                LatLng(location.latitude, location.longitude)
            } else if (currentPlacemark != null) {
                currentPlacemark.latLng
            } else {
                LatLng(0.0, 0.0)
            }
            // Asks the view model for a route details context for this route and direction, where
            // the direction is -1 if none was given.
            routeDetailsContext = viewModel.requestRouteDetailsId(globalRouteId, directionId, latLng)
        }
        // With a context, either from the argument or just requested, the route is resolved from
        // it and then loaded.
        if (routeDetailsContext != -1L) {
            service = viewModel.getNearbyRoute(routeDetailsContext)
            viewModel.loadRoute(routeDetailsContext, regionId)
        }
    }

    override fun onViewModelLoaded() {
        // Every stream below is added to disposables, and each emission maps to a navigation call
        // on core, a dialog or a bottom sheet.
        disposables.add(viewModel.observeRecordException().subscribe { exception: String ->
            val crashlytics = FirebaseCrashlytics.getInstance()
            // The error text goes to the log line, while the recorded Throwable always carries the
            // same fixed message.
            crashlytics.log(exception)
            crashlytics.recordException(Throwable("Error loading RouteDetails"))
        })
        disposables.add(viewModel.observeUnexpectedError().subscribe {
            val context = context
            if (context != null) {
                // Shown only while attached to a context; confirming it closes the screen.
                AlertDialog.Builder(context).setTitle(R.string.unknown_error)
                    .setMessage(R.string.alert_unknown_error_message)
                    .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int -> core.showEmptyScreen() }
                    .show()
            }
        })
        disposables.add(viewModel.observeDismissView().subscribe { core.showEmptyScreen() })
        disposables.add(viewModel.observeRouteDetailsLoaded().subscribe { routeDetails: RouteDetails -> updateView(routeDetails) })
        disposables.add(viewModel.observeSchedule()
            .subscribe { scheduleContext: Long? -> core.showSchedules(scheduleContext) })
        disposables.add(viewModel.observeCrowdsourceInfo()
            .subscribe { result: Pair<NearbyRoute, CrowdsourceLiveStats?> ->
                displayCrowdsourceInfo(result.first, result.second)
            })
        disposables.add(viewModel.observeLeaderboard()
            .subscribe { route: NearbyRoute? -> displayLeaderboard(route) })
        disposables.add(viewModel.observeTripGo()
            .subscribe { tripPlan: TripPlan? -> core.showRidingMode(tripPlan, 1) })
        disposables.add(viewModel.observeServiceAlerts()
            .subscribe { alertsContext: Long? -> core.showServiceAlertsById(alertsContext) })
        disposables.add(viewModel.observeServiceAlertsSubscriptions().subscribe { route: NearbyRoute? ->
            val favoriteBottomSheet = TransitFavoriteBottomSheet.newInstance()
            favoriteBottomSheet.service = route
            favoriteBottomSheet.analyticsValue = R.string.stats_favorite_flow
            favoriteBottomSheet.subscriptionListener = TransitLib.SubscriptionChangeListener { _: Int, worked: Boolean ->
                val view = view
                // Only failed changes are acted on. The dialog is posted to the view and picks its
                // text from the connected flag at that moment.
                if (!worked && view != null) {
                    view.post {
                        if (!connected) {
                            AlertDialog.Builder(view.context).setTitle(R.string.connection_error)
                                .setMessage(R.string.alert_connection_error_message)
                                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .show()
                        } else {
                            AlertDialog.Builder(view.context).setTitle(R.string.unknown_error)
                                .setMessage(R.string.alert_unknown_error_message)
                                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                                .show()
                        }
                    }
                }
            }
            favoriteBottomSheet.show(parentFragmentManager, "favorite_bottom_sheet")
        })
        disposables.add(viewModel.observeConnectingLines()
            .subscribe { connectingLines: ConnectingLines? -> core.showConnectingLines(connectingLines) })
        disposables.add(viewModel.observeRouteDetails()
            .subscribe { routeDetailsContext: Long -> core.showRouteDetailsById(routeDetailsContext) })
        disposables.add(viewModel.observeActionSheet().subscribe { actionSheetContext: Long ->
            val context = context
            if (context != null) {
                TransitBottomSheet(context).init(actionSheetContext)
            }
        })
        // Opened for an alert, the screen has no slide-in, so onScreenReady is posted right away.
        if (!animateIn) {
            view?.post { onScreenReady() }
        }
    }

    private fun updateCrowdsourceButton(details: RouteDetails) {
        val button = details.crowdsourceIndicatorButton
        // Until the entrance slide finishes, the button appears 1 s late; after that, it appears
        // at once.
        val delay = if (entranceAnimated) 0L else 1000L
        binding.run {
            // Shown only with a button from the model and a connection. An avatar selects the
            // avatar button, otherwise the crowd indicator view is used, and the other view is
            // hidden.
            if (button != null && connected) {
                if (button.avatar != null) {
                    avatarButton.bind(button.avatar)
                    avatarButton.setOnClickListener {
                        // The button's count is sent as the action context; a null count does
                        // nothing.
                        button.count?.let { onActionClicked(it.toLong()) }
                    }
                    crowdsourceIndicatorView.visibility = View.GONE
                    avatarButton.postDelayed({ ViewAnimations.popIn(avatarButton) }, delay)
                } else {
                    crowdsourceIndicatorView.postDelayed({ crowdsourceIndicatorView.bindButton(button) }, delay)
                    crowdsourceIndicatorView.listener = CrowdIndicatorListener(button, this@RouteDetailsScreen)
                    avatarButton.visibility = View.INVISIBLE
                }
            } else {
                if (avatarButton.visibility == View.VISIBLE) {
                    // INVISIBLE rather than GONE, so the avatar keeps its layout space.
                    avatarButton.visibility = View.INVISIBLE
                }
                if (crowdsourceIndicatorView.visibility == View.VISIBLE) {
                    crowdsourceIndicatorView.visibility = View.GONE
                }
            }
        }
    }

    private fun displayCrowdsourceInfo(route: NearbyRoute, liveStats: CrowdsourceLiveStats?) {
        val avatar = routeDetails?.crowdsourceIndicatorButton?.avatar
        val usersHelpedTotal: Int
        val routeStats: SparseArray<CrowdsourceRouteStats>
        // Without live stats the sheet still opens, with empty route stats and zero users helped.
        if (liveStats != null) {
            routeStats = liveStats.routeStats
            usersHelpedTotal = liveStats.usersHelpedTotal
        } else {
            routeStats = SparseArray()
            usersHelpedTotal = 0
        }
        GoStatsBottomSheet.showCrowdSheet(
            activity as TransitActivity?, route, routeStats, usersHelpedTotal, null, null,
            R.string.stats_route_details, avatar
        )
    }

    private fun displayLeaderboard(route: NearbyRoute?) {
        core.showLeaderboard(route, LeaderboardScreen.AnalyticSource.ROUTE_DETAILS)
    }

    private fun isSelectedEntrance(model: PlacemarkViewModel?): Boolean {
        // True only when the placemark's layout type is exactly one of the two selected-entrance
        // strings; a null model or null map layer placemark gives false.
        return model?.mapLayerPlacemark != null &&
                (model.mapLayerPlacemark.annotationInfo?.layoutTypes == "entrance-enter-selected"
                        || model.mapLayerPlacemark.annotationInfo?.layoutTypes == "entrance-exit-selected")
    }

    override fun onStart() {
        super.onStart()
        // Allows one more reload for each start.
        loadRequested = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        TransitApp.getComponent().inject(this)
        // Created on each attach with the location view model; it draws the map placemarks and
        // receives camera changes.
        overlayHelper = MapHudOverlayHelper(locationViewModel)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The padding depends on getTopInset, so it is recomputed after a configuration change.
        applyScrollPadding()
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = getView() ?: return null
        if (!skipAnimations) {
            // Entering while the slide is still due: the view moves up from the offscreen
            // translation set in onViewCreated, and animateIn clears only when the slide ends.
            if (enter && animateIn) {
                view.animate()
                    .translationY(0f)
                    .setDuration(1000)
                    .setInterpolator(AnimationInterpolator())
                    .withEndAction { animateIn = false }
                    .start()
            } else if (entranceAnimated && !enter) {
                // Reverse sheet animation when dismissing
                val offset = getOffscreenTranslation()
                // Raised while sliding out, and set back to 0 when done.
                view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
                view.animate()
                    .translationY(offset.toFloat())
                    .setDuration(1000)
                    .setInterpolator(AnimationInterpolator())
                    .withEndAction { resetElevation(view) }
                    .start()
            } else if (!enter) {
                view.elevation = 0f
                view.postDelayed({ resetTranslation(view) }, 200)
            }
        }
        // Always returns an animator that changes nothing for 500 ms; the visible motion comes
        // from view.animate() on the view itself.
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    override fun onCameraIdle() {
        super.onCameraIdle()
        val map = getMap()
        if (map != null) {
            // The overlay helper gets the settled camera position, then the animated markers
            // refresh.
            overlayHelper?.onCameraChanged(map.cameraPosition)
        }
        animatedMapView?.refreshMarkersIfActive()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)
        animatedMapView?.googleMap = googleMap
        // A vehicle tap opens a bottom sheet for the current service and logs an analytics event,
        // adding the crowding level when the vehicle reports an occupancy.
        animatedMapView?.onVehicleClickListener = (object : AnimatedMapView.OnVehicleClickListener {
            override fun onVehicleClick(vehicleLocation: VehicleLocation) {
                val properties = JSONObject()
                try {
                    val context = context
                    if (context != null) {
                        val occupancy = vehicleLocation.occupancy
                        if (occupancy != null) {
                            properties.put(
                                getString(R.string.stats_property_crowding_level),
                                context.getString(occupancy.statRes)
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // The crowding level property is optional
                }
                val route = service
                // Without a resolved service nothing happens, not even tracking.
                if (route != null) {
                    VehicleBottomSheet.newInstance(vehicleLocation, route)
                        .show(parentFragmentManager, "vehicleBottomSheet")
                    AnalyticUtility.getInstance(activity).trackWithProperties(
                        secondaryId,
                        R.string.stats_route_map_tap_vehicle_annotation,
                        properties
                    )
                }
            }
        })
        // Tapping the empty map closes any open info window.
        googleMap.setOnMapClickListener { animatedMapView?.hideInfoWindow() }
        // onMapLoaded runs in a later main-thread task, after onMapReady has returned.
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect { onMapLoaded() }
    }

    private fun onMapLoaded() {
        val details = routeDetails
        // Details that arrived before the map are drawn now; later loads are drawn through
        // updateList and the map view model stream.
        if (details != null) {
            updateMapPlacemarks()
            updateMapTiles(details.mapViewModel)
        }
        disposables.add(viewModel.observeMapViewModel().subscribe { mapViewModel: MapViewModel ->
            updateMapTiles(mapViewModel)
        })
        // The camera follows bounds from the view model, subject to the checks in fitBounds.
        disposables.add(viewModel.observeCenterMap().subscribe { bounds: LatLngBounds -> fitBounds(bounds) })
        getMap()?.setOnMarkerClickListener { marker -> onMarkerClicked(marker) }
        getMap()?.setOnInfoWindowClickListener { marker ->
            val helper = overlayHelper
            // A callout tap selects the placemark's callout action, but only if the helper knows
            // the marker and the action is set.
            if (helper != null && helper.getPlacemark(marker) != null
                && helper.getPlacemark(marker)!!.tapCalloutAction != null
            ) {
                viewModel.updateSelection(helper.getPlacemark(marker)!!.tapCalloutAction)
            }
        }
    }

    private fun onMarkerClicked(marker: Marker): Boolean {
        // Any selection and open info window are cleared before the new tap is handled.
        dismissSelection()
        animatedMapView?.hideInfoWindow()
        if (marker.tag is VehicleLocation) {
            animatedMapView?.onVehicleClickListener?.onVehicleClick(marker.tag as VehicleLocation)
            // Returning true consumes the tap, so the map skips its default marker behaviour.
            return true
        }
        val title = marker.title
        // A missing title counts as a past stop, a title starting with "0" as a future stop
        val stat = if (title != null) {
            if (title.startsWith("0")) R.string.stats_route_map_tap_future_stop else 0
        } else {
            R.string.stats_route_map_tap_past_stop
        }
        // A title that is neither null nor starts with "0" logs nothing.
        if (stat != 0) {
            AnalyticUtility.getInstance(activity).trackWithProperties(secondaryId, stat, null)
        }
        if (marker.tag is PlacemarkViewModel) {
            val model = marker.tag as PlacemarkViewModel?
            if (isSelectedEntrance(model)) {
                return false
            }
            if (model?.tapAction != null) {
                viewModel.updateSelection(model.tapAction)
            }
        }
        // Returning false lets the map apply its default marker behaviour.
        return false
    }

    private fun updateHeaderContentDescription() {
        // Adapter position 0 is the RouteDetails header. Only attached children are searched, so
        // nothing is set when the header is scrolled away.
        val details = routeDetails ?: return
        val childCount = binding.stopList.childCount
        for (i in 0 until childCount) {
            val child = binding.stopList.getChildAt(i)
            if (binding.stopList.getChildAdapterPosition(child) == 0) {
                child.contentDescription = SmartStringFormatter.format(details.title, context)
                return
            }
        }
    }

    private fun updateOfflineBanner(isConnected: Boolean) {
        val activity: Activity? = activity
        // Stored even when the banner cannot be updated, so later checks see the current state.
        connected = isConnected
        val banner = getBanner()
        // The banner changes only while the fragment is attached to a live activity.
        if (banner != null && isAdded && activity != null && !activity.isFinishing) {
            if (!isConnected) {
                // Going offline posts a warning banner under the offline filter; coming back
                // online clears that filter.
                banner.onBannerChanged(
                    BannerEventBus.forBanner(
                        Banner.createWarningBanner(
                            getString(R.string.offline_mode),
                            "", Banner.Filter.OFFLINE_BANNER, activity
                        )
                    )
                )
            } else {
                banner.onBannerChanged(BannerEventBus.forFilter(Banner.Filter.OFFLINE_BANNER))
            }
        }
    }

    private fun updateList() {
        val details = routeDetails ?: return
        // Expects a non-empty pages list and selectedDirection in range; updateView checks only
        // the first.
        val page = details.pages[selectedDirection]
        // The adapter is made once and attached to the list only if the list has none.
        if (!::adapter.isInitialized) {
            adapter = RouteDetailsAdapter(this)
        }
        if (binding.stopList.adapter == null) {
            binding.stopList.adapter = adapter
        }
        // Only one actionClicks subscription stays live; otherwise each tap would call
        // onActionClicked once per subscription.
        val previous = adapterSubscription
        if (previous != null) {
            disposables.remove(previous)
        }
        val subscription = adapter.actionClicks.subscribe { actionContext: Long -> onActionClicked(actionContext) }
        disposables.add(subscription)
        adapterSubscription = subscription
        val items = ArrayList<Any?>()
        items.add(details)
        items.addAll(listOf(*page.items))
        // Builds the same list shape as the billing observer in onViewCreated.
        val bottomHeight = activityViewModel?.billing?.value ?: 0
        if (bottomHeight > 0 && items[items.size - 1] != null) {
            items.add(null)
        }
        adapter.setBottomSpace(bottomHeight)
        adapter.submitList(items)
        updateHeaderContentDescription()
        updateMapPlacemarks()
        // Only for the first list, or when skipAnimations is set: the list is padded and scrolled,
        // and the map is set up 500 ms later.
        if (scrollPending || skipAnimations) {
            applyScrollPadding()
            scrollPending = false
            view?.postDelayed({ onScreenReady() }, 500)
        }
    }

    private fun fitBounds(bounds: LatLngBounds) {
        val mapView = getMapView()
        val map = getMap()
        val context = context
        // Skipped until the map view is laid out, and permanently once cameraLocked is set.
        if (context != null && map != null && mapView != null && mapView.width > 0 && mapView.height > 0 && !cameraLocked) {
            val height = getTopInset()
            val sidePadding = context.resources.getDimensionPixelSize(R.dimen.map_side_padding)
            // With a top inset of 1000 px, this gives a 200 px scroll offset and 350 px of list
            // padding, so the bounds fit above 550 px plus map_bottom_padding.
            val scrollOffset = height * 20 / 100
            val listPadding = height * 35 / 100
            val topPadding = getTopPadding() + sidePadding
            map.setPadding(
                sidePadding, topPadding, sidePadding,
                scrollOffset + listPadding + context.resources.getDimensionPixelSize(R.dimen.map_bottom_padding)
            )
            // The first fit jumps; later fits animate only while the fragment is resumed.
            CameraUtils.moveCameraToBounds(map, bounds, !needsInitialFit && shouldAnimate())
            // The padding kept after the move is smaller than the one used to fit the bounds.
            map.setPadding(0, topPadding, 0, listPadding)
            needsInitialFit = false
        }
    }

    private fun updateMapTiles(model: MapViewModel) {
        // The old stream and its overlay are removed first, so only one tile overlay stays on the
        // map.
        val previous = tileSubscription
        if (previous != null) {
            disposables.remove(previous)
            tileOverlay?.remove()
        }
        val subscription = viewModel.observeTripMapOverlay(requireContext(), model).subscribe { options: TileOverlayOptions ->
            tileOverlay?.remove()
            tileOverlay = getMap()?.addTileOverlay(options)
        }
        disposables.add(subscription)
        tileSubscription = subscription
    }

    private fun updateMapPlacemarks() {
        // Needs a map and a context; the overlay helper and the animated map view get the same
        // placemarks.
        if (getMap() != null && context != null) {
            val details = routeDetails
            if (details != null) {
                overlayHelper?.update(context, getMap(), details.mapPlacemarks)
                animatedMapView?.updatePlacemarkModels(details.mapPlacemarks)
            }
        }
    }

    private fun updateView(routeDetails: RouteDetails) {
        this.routeDetails = routeDetails
        // The direction shown follows the model's selected page on every load, replacing the
        // user's last choice.
        selectedDirection = routeDetails.selectedPage
        if (routeDetails.pages.isNotEmpty()) {
            updateList()
        }
        updateCrowdsourceButton(routeDetails)
        skipAnimations = false
        onContentLoaded()
        val view = view
        // Only the first load slides the screen in. animateIn clears at once so later loads skip
        // the slide, and entranceAnimated is set when the 1 s slide ends.
        if (view != null && animateIn) {
            animateIn = false
            view.animate()
                .translationY(0f)
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction { entranceAnimated = true }
                .start()
        }
    }

    fun onActionClicked(actionContext: Long) {
        // Selections from the list, the crowd indicator and the map all go through the view model
        // by context id.
        viewModel.updateSelection(actionContext)
    }

    /**
     * A time selection is handled as an action context.
     */
    override fun onTimeSelected(timeSelected: Long) = onActionClicked(timeSelected)

    override fun onFavoriteClicked() = viewModel.tapFavorite()

    fun onLocationButtonClicked() {
        toggleTracking()
        // Tracking toggles, and the camera stays locked from then on.
        cameraLocked = true
    }

    override fun onPageSelected(position: Int) {
        selectedDirection = position
        viewModel.setActiveIndex(position)

        // Also logged as a direction switch.
        AnalyticUtility.getInstance(this.getActivity()).trackSimpleScreen(
            secondaryId,
            R.string.stats_route_map_switch_direction
        )
    }

    override fun onScheduleRowClicked() {
        viewModel.stopPlanning()
    }

    override fun onScheduleItemClicked(scheduleViewItem: ScheduleViewItem) {
        viewModel.selectScheduleItem(scheduleViewItem)
    }

    override fun onCameraMoveStarted(reason: Int) {
        super.onCameraMoveStarted(reason)
        // Reason 1 locks the camera against later fitBounds calls.
        if (reason == 1) {
            cameraLocked = true
        }
    }

    override fun onStartGoClicked() {
        viewModel.resumePlanning()
    }

    fun onLoadMoreRequested() {
        // Guarded so that a burst of requests reloads only once per start.
        if (!loadRequested) {
            loadRequested = true
            viewModel.reload()
        }
    }

    override fun isFullScreen(): Boolean {
        // The screen counts as full screen exactly while location is being tracked.
        return isTrackingLocation()
    }

    /**
     * Pads the stop list by 65% of the height and scrolls it down by 20%.
     */
    private fun applyScrollPadding() {
        // Needs a context; without one nothing changes.
        if (getContext() == null) return
        val topPadding = getTopInset()
        // With a top inset of 1000 px: padding 650, scroll 200, and the overlay placed at 649.
        val paddingPixels = (topPadding * 65) / 100
        val scrollPixels = (topPadding * 20) / 100
        binding.stopList.setPadding(0, paddingPixels, 0, 0)
        binding.stopList.scrollBy(0, scrollPixels)
        // The overlay sits one pixel above where the list content begins.
        binding.root.updateOverlayPosition(paddingPixels - 1)
    }

    private fun resetElevation(view: View) {
        view.elevation = 0f
    }

    private fun resetTranslation(view: View) {
        view.translationY = 0f
    }

    /**
     * Argument keys for the bundle read in setUpViews and onViewCreated.
     */
    companion object {
        private const val SERVICE = "com.calvalio.droid.routedetails.RouteDetailsScreen.service"
        private const val STOP_PLACEMARK =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.stop_placemark"
        private const val IS_FROM_ALL_ROUTE =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.from_all_route"
        private const val OPEN_ALERT =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.open_alert"
        private const val DIRECTION_ID =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.direction_id"
        private const val GLOBAL_ROUTE_ID =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.global_route_id"
        private const val STABLE_STOP_IDS =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.stable_stop_ids"
        private const val ROUTE_DETAILS_CONTEXT =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.route_details_context"
        private const val SOURCE =
            "com.calvalio.droid.routedetails.RouteDetailsScreen.itinerary_source"

        @JvmStatic
        fun createByRouteId(routeId: Int, direction: Int): Fragment {
            val args = Bundle()
            args.putInt(GLOBAL_ROUTE_ID, routeId)
            args.putInt(DIRECTION_ID, direction)

            val fragment: Fragment = RouteDetailsScreen()
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun createByContext(context: Long): Fragment {
            val args = Bundle()
            args.putLong(ROUTE_DETAILS_CONTEXT, context)

            val fragment: Fragment = RouteDetailsScreen()
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun createForService(
            service: NearbyRoute,
            placemark: Placemark?,
            itinerarySource: RouteDetails.ItinerarySource,
            expandAllRoutes: Boolean
        ): Fragment {
            val args = Bundle()
            args.putSerializable(SERVICE, service)
            args.putSerializable(STOP_PLACEMARK, placemark)
            args.putBoolean(IS_FROM_ALL_ROUTE, expandAllRoutes)
            // The source is stored as its ordinal and mapped back with values() in setUpViews.
            args.putInt(SOURCE, itinerarySource.ordinal)

            val fragment: Fragment = RouteDetailsScreen()
            fragment.setArguments(args)
            return fragment
        }

        @JvmStatic
        fun createForStops(nearbyRoute: NearbyRoute, stableStopIds: IntArray?): Fragment {
            val args = Bundle()
            args.putSerializable(SERVICE, nearbyRoute)
            args.putBoolean(OPEN_ALERT, true)
            args.putIntArray(STABLE_STOP_IDS, stableStopIds)
            args.putInt(SOURCE, RouteDetails.ItinerarySource.NearbyRouteDetails.ordinal)

            val fragment: Fragment = RouteDetailsScreen()
            fragment.setArguments(args)
            return fragment
        }
    }
}
