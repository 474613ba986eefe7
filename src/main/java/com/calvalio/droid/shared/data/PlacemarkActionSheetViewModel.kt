/*
 * Drives a map placemark action sheet: it keeps the shown placemark's view data and publishes it,
 * together with the sheet's showing, unlock-code, walk-path overlay and error states, through
 * LiveData. It also runs the placemark's map-layer actions. showPlacemarkDetails or showPlacemark
 * builds an ActionSheetViewData through createData, which also moves this view model's listener on
 * the action handler to the new marker. runAction hands a PublishSubject to the handler and sends
 * its emissions, errors and completion to handlers chosen by action type. Walk paths are fetched
 * with RxJava on an io scheduler, observed on the main thread, and turned into a walking-time
 * string and a tile overlay.
 */
package com.calvalio.droid.shared.data

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.PlacemarkActionSheetFragment
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.controller.MapController
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.data.js_package.JsPackageService
import com.calvalio.droid.shared.layer.BookingMapLayer
import com.calvalio.droid.shared.layer.CarActionResult
import com.calvalio.droid.shared.layer.MapLayerActionHandler
import com.calvalio.droid.shared.layer.MapLayerActionProvider
import com.calvalio.droid.shared.model.ResponseWrapper
import com.calvalio.droid.shared.model.cpp.ActionType
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.UnlockCodeResponse
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel
import com.calvalio.droid.shared.model.cpp.riding.WalkPathMapViewModel
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.LocationUtils
import com.calvalio.droid.shared.util.MapMarkerRenderer
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import com.calvalio.droid.shared.view_model.UnlockCodeViewDatas
import com.calvalio.droid.shared.view_model.UnlockCodeViewModel
import com.calvalio.droid.trip_planner.service.TripPlanBusinessService
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import schedulers.SchedulerProvider
import androidx.core.content.ContextCompat
import java.util.ArrayList
import javax.inject.Inject
import kotlin.math.abs

class PlacemarkActionSheetViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Supplies the user's real location and the current placemark, both read as current flow
     * values.
     */
    @Inject
    lateinit var transitLocationViewModel: TransitLocationViewModel

    @Inject
    lateinit var mapController: MapController
    /**
     * Placemark last opened by showPlacemarkDetails. A second tap on it while the sheet is visible
     * is ignored. It is also passed to unlock analytics and cleared by collapse.
     */
    private var lastPlacemark: MapLayerPlacemark? = null
    /**
     * Set when an unlock starts without a user tap. It makes the unlock view appear without
     * animation and blocks a second auto launch until collapse or an UNLOCK error resets it.
     */
    private var autoLaunched: Boolean = false
    /**
     * Subscription of the running UNLOCK action. If it is non-null and not disposed, an unlock is
     * still pending, and abandonUnlock reports it as abandoned.
     */
    private var unlockDisposable: Disposable? = null
    private var actionDisposable: Disposable? = null
    /**
     * Listener this view model has registered on the handler. createData removes it before adding
     * a new one, so one listener from this view model stays attached to that handler.
     */
    private var actionCallback: MapLayerActionProvider.ActionListener? = null
    private var walkPathDisposable: Disposable? = null
    private var tileOverlayDisposable: Disposable? = null
    /**
     * Current sheet contents. Because it is lateinit, readers must run after showPlacemark or
     * showPlacemarkDetails; collapse checks isInitialized first.
     */
    lateinit var data: ActionSheetViewData
    /**
     * A leading space, then the count, then the unit; for example, count 5 and unit text U give "
     * 5 U".
     */
    private val DISTANCE_FORMAT: String = " %s %s"
    val unlockCodeViewModel = UnlockCodeViewModel()
    /**
     * Set true by startLoading and set false by collapse and several action results. refreshData
     * and presentViewData publish data only while it is true, and collapseIfLoading acts only
     * then.
     */
    val actionInProgress = MutableLiveData<Boolean>()
    /**
     * Request for the unlock code view: HIDE, DISPLAY or DISPLAY_ANIMATED.
     */
    val unlockCodeView = MutableLiveData<DisplayUnlockCodeView?>()
    /**
     * Overlay for the walk path. It is set to null before a new path is fetched and on collapse,
     * so a stale route is removed.
     */
    val tileOverlayOptions = MutableLiveData<TileOverlayOptions>()
    val dataLiveData = MutableLiveData<ActionSheetViewData>()
    /**
     * Set to true when the handler listener reports an ERROR result; nothing here resets it.
     */
    val errorState = MutableLiveData<Boolean>()
    private val tripPlanService: TripPlanBusinessService = TripPlanBusinessService(viewModelScope)

    init {
        // Must run before currentPlacemark or any walk path code reads the injected fields.
        TransitApp.getComponent().inject(this)
    }

    /**
     * Read from the flow on every access, so it follows the latest value and is null before a
     * placemark is known.
     */
    private val currentPlacemark: Placemark?
        get() = transitLocationViewModel.currentPlacemarkFlow.value

    /**
     * Fetches a walking route only when the start point is within 2000 m of the placemark. For
     * example, if the user is 500 m from the center and 1500 m from the placemark, the route
     * starts at the user; if the placemark is 2500 m away, nothing is fetched and the old overlay
     * stays. Earlier walk path and overlay subscriptions are disposed first, so a late result from
     * an older request cannot overwrite the new one.
     */
    private fun updateWalkPath(placemark: MapLayerPlacemark, centerPlace: Placemark) {
        var location = transitLocationViewModel.realLocationFlow.value
        var from = centerPlace.latLng
        // Start from the user's real location when it is close to the center place
        if (LocationUtils.distanceToLocation(from, location) < 2000f && location != null) {
            from = LatLng(location!!.getLatitude(), location!!.getLongitude())
        }

        if (LocationUtils.distanceBetween(from, placemark.asPlacemark().latLng) < 2000f) {
            val to = placemark.asPlacemark()
            walkPathDisposable?.dispose()
            tileOverlayDisposable?.dispose()
            tileOverlayOptions.setValue(null)
            // ignoreError drops errors, so a failed request leaves the walking time unchanged and
            // the overlay cleared.
            walkPathDisposable = tripPlanService.createWalkPathObservable(Placemark(from.latitude, from.longitude), to)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model: WalkPathMapViewModel -> onWalkPathLoaded(this, model) },
                    { e: Throwable -> ignoreError(e) })
        }
    }

    /**
     * A value of -1 means the time is not yet known and gives " -". createData and presentViewData
     * compare against that same string to tell whether a time exists. A value of 0 uses its own
     * string, 1 uses the singular unit, and any other count uses the plural unit; for example, 12
     * gives " 12 " followed by the plural unit.
     */
    private fun formatWalkingMinutes(minutes: Int): String {
        val context = getApplication<Application>().applicationContext
        if (context != null && minutes != -1) {
            if (minutes == 0) {
                return context.getString(R.string.walk_minutes_zero)
            }
            return String.format(
                DISTANCE_FORMAT, minutes.toString(), context.getString(
                    if (minutes != 1)
                        R.string.multiple_minute
                    else
                        R.string.one_minute
                )
            )
        }
        return " -"
    }

    /**
     * Forwards to applyWalkPath; the subscription lambdas pass this view model.
     */
    private fun onWalkPathLoaded(viewModel: PlacemarkActionSheetViewModel, model: WalkPathMapViewModel) {
        viewModel.applyWalkPath(model)
    }

    /**
     * Reads data, so a placemark must already have been shown. walkDistance divided by 60 is
     * truncated: 150 gives 2 minutes, and 59 gives 0, which uses the zero string.
     */
    private fun applyWalkPath(model: WalkPathMapViewModel) {
        // Saved locations show no walking time; otherwise seconds are shown as minutes
        val distance = if (MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION.getType() ==
            data.placemark.annotationInfo!!.layoutTypes
        )
            ""
        else
            formatWalkingMinutes((model.walkDistance / 60).toInt())
        // data is immutable, so copy replaces only walkingDistance and the whole object is
        // published again.
        this.data = data.copy(walkingDistance = distance)
        dataLiveData.setValue(data)
        val context = getApplication<Application>().applicationContext
        // The overlay subscription is stored so that the next updateWalkPath can dispose of it
        // before it delivers.
        tileOverlayDisposable = mapController.createMapViewTileOverlayOptions(context, model.mapViewModel)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { options: TileOverlayOptions -> applyTileOverlay(this, options) },
                { e: Throwable -> ignoreError(e) })
    }

    /**
     * Runs on the main thread because of observeOn, where LiveData.setValue is allowed.
     */
    private fun applyTileOverlay(viewModel: PlacemarkActionSheetViewModel, options: TileOverlayOptions) {
        viewModel.tileOverlayOptions.setValue(options)
    }

    /**
     * True only when the layer's overlay service is a JsPackageService that allows auto unlock for
     * this layer, and the sheet was opened from the nearby list or from trip plan details. source
     * is a string resource id used as the analytics source.
     */
    private fun supportsAutoLaunch(layer: MapLayer, activity: TransitActivity, source: Int): Boolean {
        val service = MapBusinessService.getLayerOverlay(layer, activity)
        return service is JsPackageService
                && service.canAutoUnlock(layer)
                && (source == R.string.stats_nearby_list
                || source == R.string.stats_trip_plan_details)
    }

    /**
     * The allowed radius is 50 m when the sheet is already visible and 500 m otherwise; a bike 120
     * m away passes on first open but fails once the sheet is visible. Without a current placemark
     * the result is false, decided before the forced beta feed check, which otherwise passes any
     * distance.
     */
    private fun isWithinUnlockDistance(placemark: MapLayerPlacemark, activity: FragmentActivity): Boolean {
        val currentPlacemark = currentPlacemark ?: return false
        val unlockDistance = if (PlacemarkActionSheetFragment.isSheetVisible(activity)) 50f else 500f
        return LocationUtils.distanceBetween(
            currentPlacemark.latLng,
            placemark.asPlacemark().latLng
        ) <= unlockDistance.toDouble() || TransitLib.isBetaFeedForced()
    }

    /**
     * state is a string resource id whose text is sent as the unlock state, along with the layer,
     * the last placemark and the source from data, which must be initialized.
     */
    private fun trackStat(state: Int, activity: TransitActivity) {
        AnalyticUtility.getInstance(activity).trackUnlockCode(
            data.layer,
            lastPlacemark,
            data.analyticSource,
            activity.getString(state),
            0
        )
    }

    /**
     * Runs the chosen action against the current data, not against a snapshot stored in the
     * ActionData.
     */
    fun performAction(service: MapLayerActionHandler, action: ActionData, context: TransitActivity) {
        runAction(service, action.action, data, context)
    }

    /**
     * Tracks an abandon only if the unlock subscription is still live. It then disposes of the
     * subscription and drops the reference, so a second call does nothing.
     */
    private fun abandonUnlock(activity: TransitActivity) {
        if (unlockDisposable != null) {
            if (!unlockDisposable!!.isDisposed) {
                trackStat(R.string.stats_property_state_abandon, activity)
                unlockDisposable!!.dispose()
            }
            unlockDisposable = null
        }
    }

    /**
     * Resets the sheet: the walking time becomes "-", the loading flag is posted false, the unlock
     * view is hidden and its unlock cancelled, and auto launch, the last placemark and the overlay
     * are cleared. postValue applies later on the main thread, so observers see the flag change
     * after the other updates.
     */
    private fun collapse(context: Context) {
        if (this::data.isInitialized) {
            this.data = data.copy(walkingDistance = "-")
            actionInProgress.postValue(false)
            unlockCodeView.setValue(DisplayUnlockCodeView.HIDE)
            unlockCodeViewModel.cancelUnlock(context)
            autoLaunched = false
            lastPlacemark = null
            tileOverlayOptions.setValue(null)
        } else {
            // Log only non fatal
            FirebaseCrashlytics.getInstance()
                .recordException(RuntimeException("Collapse should not be called when data is not initialized"))
        }
    }

    /**
     * On success, the response goes to unlockCodeViewModel in countdown mode for
     * SHOW_UNLOCK_COUNTDOWN and in code mode otherwise. An auto-launched unlock shows the view
     * without animation and, for places other than saved locations, refetches the walk path; a
     * manual unlock animates. On error, the current data is published again and an error stat is
     * tracked. In both cases the unlock subscription is then disposed, and startLoading runs if
     * the loading flag is null or false.
     */
    private fun handleUnlockResponse(
        responseWrapper: ResponseWrapper<*, *>,
        action: MapLayerAction,
        data: ActionSheetViewData,
        activity: TransitActivity
    ) {
        if (!responseWrapper.isError) {
            // The cast expects every successful unlock response to carry an UnlockCodeResponse.
            val response = responseWrapper.data as UnlockCodeResponse
            val unlockType = if (action.getType() == ActionType.SHOW_UNLOCK_COUNTDOWN)
                UnlockCodeViewModel.UnlockMode.COUNTDOWN
            else
                UnlockCodeViewModel.UnlockMode.CODE


            unlockCodeViewModel.updateUnlockData(
                UnlockCodeViewDatas(
                    unlockType,
                    response,
                    action,
                    data.layer,
                    data.placemark,
                    data.marker,
                    data.analyticSource
                )
            )
            if (autoLaunched) {
                unlockCodeView.setValue(DisplayUnlockCodeView.DISPLAY)
                if (MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION.getType() !=
                    data.placemark.annotationInfo!!.layoutTypes
                ) {
                    updateWalkPath(data.placemark, data.centerPlace)
                }
            } else {
                unlockCodeView.setValue(DisplayUnlockCodeView.DISPLAY_ANIMATED)
            }
            trackStat(R.string.stats_property_state_completed, activity)
        } else {
            dataLiveData.setValue(data)
            trackStat(R.string.stats_property_state_error, activity)
        }

        // Because the subscription is already disposed here, abandonUnlock inside startLoading
        // only clears the reference and records no abandon.
        if (this.unlockDisposable != null) {
            this.unlockDisposable!!.dispose()
        }

        if (this.actionInProgress.getValue() == null || this.actionInProgress.getValue() == java.lang.Boolean.FALSE) {
            startLoading(activity)
        }
    }

    /**
     * Marks the sheet as shown and abandons any pending unlock; an abandon is recorded only for a
     * live one.
     */
    private fun startLoading(activity: TransitActivity) {
        actionInProgress.setValue(true)
        abandonUnlock(activity)
    }

    /**
     * A non-null result must be a PlacemarkMarker and replaces the placemark and marker in data. A
     * null result only clears the loading flag. Error results change nothing here.
     */
    private fun handleEditResponse(responseWrapper: ResponseWrapper<*, *>) {
        if (!responseWrapper.isError) {
            if (responseWrapper.data != null) {
                val placemarkMarker = responseWrapper.data as PlacemarkMarker
                data = data.copy(placemark = placemarkMarker.placemark,
                    marker = placemarkMarker.marker)
                dataLiveData.setValue(data)
            } else {
                actionInProgress.setValue(false)
            }
        }
    }

    /**
     * SHOW_UNLOCK_COUNTDOWN is answered locally and never reaches the handler. Every other action
     * gets a new PublishSubject whose items go to onActionResponse, whose error goes to
     * onActionError and whose completion goes to onActionComplete, each with the data passed in at
     * call time. The subscription is made before performAction, because a PublishSubject does not
     * replay items emitted before someone subscribes.
     */
    private fun runAction(
        service: MapLayerActionHandler,
        action: MapLayerAction,
        data: ActionSheetViewData,
        context: TransitActivity
    ) {
        if (action.type == ActionType.SHOW_UNLOCK_COUNTDOWN) {
            // The expiration is divided by 1000; for example, 90000 gives 90. Missing params or a
            // missing key give 0.
            val expiration = (action.params?.optLong("expiration") ?: 0L) / 1000L
            val done = MapLayerAction(ActionType.DISMISS, context.getString(R.string.got_it))

            // Missing help url or dock id values become empty strings, and the dismiss action is
            // labeled with got_it.
            val response = UnlockCodeResponse(
                "",
                expiration,
                1,
                done,
                action.params?.optString("unlock_help_url").orEmpty(),
                action.params?.optString("dock_id").orEmpty(),
            )
            // Wrapped as a success, so it follows the same display path as an unlock that came
            // from the handler.
            handleUnlockResponse(ResponseWrapper(response, null), action, data, context)
            return
        }
        val performActionResult = PublishSubject.create<ResponseWrapper<*, *>>()
        actionDisposable = performActionResult.subscribe(
            { responseWrapper: ResponseWrapper<*, *> -> onActionResponse(action, this, data, context, responseWrapper) },
            { e: Throwable -> onActionError(action, this, context, e) },
            { onActionComplete(action, this, data) })
        // Only UNLOCK subscriptions are kept for abandon tracking; actionDisposable is overwritten
        // by each later action.
        if (action.type == ActionType.UNLOCK) {
            unlockDisposable = actionDisposable
        }
        service.performAction(
            action,
            data.layer,
            data.placemark,
            data.marker,
            data.analyticSource,
            performActionResult
        )
    }

    /**
     * Moves this view model's handler listener to one bound to this marker, so results update the
     * new marker's icon. The walking time starts as the unknown value unless existing data already
     * holds a different one, which is carried over; presentViewData then skips the walk path
     * fetch.
     */
    private fun createData(
        isSavedLocationType: Boolean,
        layer: MapLayer,
        context: Context,
        placemark: MapLayerPlacemark,
        marker: Marker,
        service: MapLayerActionHandler,
        source: Int,
        centerPlace: Placemark
    ): ActionSheetViewData {
        if (actionCallback != null) {
            service.removeListener(actionCallback!!)
        }
        actionCallback = createLayerCallback(context, marker)
        service.addListener(actionCallback!!)
        var walkingDistance = formatWalkingMinutes(-1)
        // Keep an already computed walking time
        if (::data.isInitialized && this.data.walkingDistance != walkingDistance) {
            walkingDistance = this.data.walkingDistance
        }
        return ActionSheetViewData(
            layer,
            walkingDistance,
            service,
            placemark,
            marker,
            source,
            centerPlace,
            isSavedLocationType
        )
    }

    /**
     * On a SUCCESS result with a placemark, the marker icon is redrawn from the placemark, and the
     * renderer's callback can set it again through setMarkerBitmap. A rendering exception is
     * recorded as non-fatal, and the state update below still runs. A reserved placemark publishes
     * data again; otherwise the loading flag is cleared. An ERROR result raises errorState, while
     * other statuses and null placemarks do nothing.
     */
    private fun createLayerCallback(context: Context, marker: Marker): MapLayerActionProvider.ActionListener {
        return object : MapLayerActionProvider.ActionListener {
            /**
             * Placemark loads do not change the sheet.
             */
            override fun onPlacemarksLoaded(layer: MapLayer, placemarks: Any) {
            }

            override fun onActionResult(
                layer: MapLayer,
                placemark: MapLayerPlacemark?,
                result: CarActionResult
            ) {
                if (result.status == CarActionResult.Status.SUCCESS) {
                    if (placemark != null) {
                        try {
                            val bitmapDescription = MapMarkerRenderer.getPlacemarkBitmap(
                                placemark,
                                context,
                                false
                            ) { loaded: Boolean, bitmaps: List<Bitmap> ->
                                setMarkerBitmap(marker, loaded, bitmaps)
                            }
                            if (bitmapDescription != null) {
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapDescription))
                            }
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                        // modelInfo must be non-null here.
                        if (placemark.modelInfo!!.isReserved()) {
                            dataLiveData.setValue(data)
                        } else {
                            actionInProgress.setValue(false)
                        }
                    }
                } else if (result.status == CarActionResult.Status.ERROR) {
                    errorState.setValue(true)
                }
            }
        }
    }

    /**
     * Replaces the injected location view model and collects its real location flow in
     * viewModelScope. Whether data exists is checked once, at call time. Only if it existed then
     * does each location emission refetch the walk path, using data as it is at that emission.
     */
    fun initViewModel(transitLocation: TransitLocationViewModel) {
        this.transitLocationViewModel = transitLocation
        val canUpdateWalkPath = ::data.isInitialized
        viewModelScope.launch {
            transitLocationViewModel.realLocationFlow.collect { loc: Location? ->
                if (canUpdateWalkPath) {
                    updateWalkPathFor(
                        this@PlacemarkActionSheetViewModel,
                        data.placemark,
                        data.centerPlace
                    )
                }
            }
        }
    }

    /**
     * Collapses only while the loading flag is true and reports whether it did.
     */
    fun collapseIfLoading(context: Context): Boolean {
        if (actionInProgress.getValue() == true) {
            collapse(context)
            return true
        }
        return false
    }

    /**
     * A null context skips the collapse and leaves all state as it is.
     */
    fun dismissIfNotNull(context: Context?) {
        context?.let { collapse(it) }
    }

    fun dismiss(context: Context) {
        collapse(context)
    }

    /**
     * Rebuilds data for a placemark without the distance checks or auto launch of
     * showPlacemarkDetails. onActionComplete uses it to refresh the sheet after an action, always
     * with the application context.
     */
    fun showPlacemark(
        layer: MapLayer,
        placemark: MapLayerPlacemark,
        marker: Marker,
        source: Int,
        centerPlace: Placemark,
        service: MapLayerActionHandler
    ) {
        val isSavedLocationType = MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION.getType() ==
                placemark.annotationInfo!!.layoutTypes
        val context = getApplication<Application>().applicationContext
        val viewData: ActionSheetViewData = createData(
            isSavedLocationType,
            layer,
            context,
            placemark,
            marker,
            service,
            source,
            centerPlace
        )
        presentViewData(placemark, centerPlace, viewData)
    }

    /**
     * Fetches a walk path only when the new data still holds the unknown walking time. The fetch
     * starts before data is replaced, but its result is delivered later on the main thread and
     * reads the new data. Data is published only while the sheet is flagged as showing.
     */
    private fun presentViewData(
        placemark: MapLayerPlacemark,
        centerPlace: Placemark,
        viewData: ActionSheetViewData
    ) {
        if (viewData.walkingDistance == formatWalkingMinutes(-1)) {
            updateWalkPath(placemark, centerPlace)
        }
        this.data = viewData

        if (actionInProgress.getValue() == true) {
            dataLiveData.setValue(data)
        }
    }

    /**
     * Does nothing for a second tap on the same placemark while the sheet is visible. Otherwise it
     * cancels any unlock, hides the unlock view, rebuilds data and scans the allowed actions in
     * order. An UNLOCK or SELECT_BIKE out of range shows a toast and stops if the sheet is
     * expanded, and is skipped if not. In range, it is auto launched when allowed; otherwise the
     * scan ends. Any other allowed action runs at once if the sheet is expanded. If nothing
     * returned early, the sheet is shown, data is published and the walk path is fetched.
     */
    fun showPlacemarkDetails(
        layer: MapLayer,
        placemark: MapLayerPlacemark,
        marker: Marker,
        source: Int,
        centerPlace: Placemark,
        service: MapLayerActionHandler,
        activity: TransitActivity
    ) {
        val context = getApplication<Application>().applicationContext
        if (placemark != lastPlacemark || !PlacemarkActionSheetFragment.isSheetVisible(activity)) {
            lastPlacemark = placemark
            // Cancelling before the rebuild keeps an unlock view from the previous placemark from
            // staying open.
            unlockCodeViewModel.cancelUnlock(context)
            unlockCodeView.setValue(DisplayUnlockCodeView.HIDE)
            data = createData(
                MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION.getType() ==
                        placemark.annotationInfo!!.layoutTypes,
                layer,
                context,
                placemark,
                marker,
                service,
                source,
                centerPlace
            )
            for (action in placemark.modelInfo!!.getActions()) {
                if (service.isActionAllowed(action, context, placemark, layer)) {
                    if (ActionType.UNLOCK == action.getType() ||
                        ActionType.SELECT_BIKE == action.getType()
                    ) {
                        if (!isWithinUnlockDistance(placemark, activity)) {
                            if (PlacemarkActionSheetFragment.isSheetExpanded(activity)) {
                                Toast
                                    .makeText(activity, R.string.unlock_distance_error, Toast.LENGTH_LONG)
                                    .show()
                                return
                            }
                            continue
                        }
                        // Auto launch happens at most once until collapse or an UNLOCK error
                        // resets autoLaunched.
                        if (supportsAutoLaunch(layer, activity, source) && !autoLaunched) {
                            autoLaunched = true
                            // Adds auto_launched=true to the action's query_parameters, creating
                            // that object when it is absent, so the handler can tell the unlock
                            // was not tapped.
                            var params = action.params?.optJSONObject("query_parameters")
                            if (params == null) {
                                params = JSONObject()
                            }
                            params.put("auto_launched", true)
                            if (action.params == null) {
                                action.setParams("{}")
                            }
                            action.params?.put("query_parameters", params)
                            runAction(service, action, data, activity)
                            return
                        }
                        // An in-range unlock that is not auto launched ends the scan, so no action
                        // after it runs automatically.
                        break
                    }
                    // Other allowed actions run at once only when the sheet is already expanded;
                    // the first one found wins.
                    if (PlacemarkActionSheetFragment.isSheetExpanded(activity)) {
                        runAction(service, action, data, activity)
                        return
                    }
                }
            }
            // Reached when no action returned early. startLoading also abandons any unlock still
            // pending from before.
            startLoading(activity)
            dataLiveData.setValue(data)
            updateWalkPath(placemark, centerPlace)
        }
    }

    /**
     * Publishes the current data again only while the sheet is flagged as showing, so observers
     * recompute text and actions from it.
     */
    fun refreshData() {
        if (actionInProgress.getValue() == true) {
            dataLiveData.setValue(data)
        }
    }

    /**
     * Sends each emission by action type: unlock types go to handleUnlockResponse, EDIT_LOCATION
     * goes to handleEditResponse, and any other type clears the loading flag and cancels the
     * unlock view. data is the snapshot taken when the action started.
     */
    private fun onActionResponse(
        action: MapLayerAction,
        viewModel: PlacemarkActionSheetViewModel,
        data: ActionSheetViewData,
        context: TransitActivity,
        responseWrapper: ResponseWrapper<*, *>
    ) {
        when (action.getType()) {
            ActionType.UNLOCK, ActionType.SHOW_UNLOCK_COUNTDOWN -> viewModel.handleUnlockResponse(
                responseWrapper,
                action,
                data,
                context
            )

            ActionType.EDIT_LOCATION -> viewModel.handleEditResponse(responseWrapper)
            else -> {
                viewModel.actionInProgress.setValue(false)
                viewModel.unlockCodeViewModel.cancelUnlock(context)
            }
        }
    }

    /**
     * Only UNLOCK errors are tracked, and they reset autoLaunched so a later open can auto launch
     * again. Other errors are dropped. No completion follows an error, so the sheet is not
     * rebuilt.
     */
    private fun onActionError(
        action: MapLayerAction,
        viewModel: PlacemarkActionSheetViewModel,
        context: TransitActivity,
        e: Throwable
    ) {
        if (ActionType.UNLOCK == action.getType()) {
            viewModel.trackStat(R.string.stats_property_state_error, context)
            viewModel.autoLaunched = false
        }
    }

    /**
     * EDIT_LOCATION only clears the loading flag. Every other action rebuilds the sheet through
     * showPlacemark from the snapshot taken at start, which also refreshes the listener and
     * walking time. data is typed nullable, but runAction always passes a non-null value.
     */
    private fun onActionComplete(
        action: MapLayerAction,
        viewModel: PlacemarkActionSheetViewModel,
        data: ActionSheetViewData?
    ) {
        if (ActionType.EDIT_LOCATION == action.getType()) {
            viewModel.actionInProgress.setValue(false)
        } else {
            viewModel.showPlacemark(
                data!!.layer,
                data.placemark,
                data.marker,
                data.analyticSource,
                data.centerPlace,
                data.service
            )
        }
    }

    /**
     * Error handler for the walk path and overlay streams. Passing one to subscribe keeps RxJava
     * from sending these errors to its global error handler.
     */
    private fun ignoreError(e: Throwable) {
    }

    /**
     * Immutable snapshot of what the sheet shows; the view model replaces it through copy.
     * walkingDistance is already formatted text, and analyticSource is a string resource id.
     */
    data class ActionSheetViewData(
        val layer: MapLayer,
        val walkingDistance: String,
        val service: MapLayerActionHandler,
        val placemark: MapLayerPlacemark,
        val marker: Marker,
        val analyticSource: Int,
        val centerPlace: Placemark,
        val isSavedLocationType: Boolean,
    ) {
        /**
         * Returns an empty list when there is no context.
         */
        fun getActions(context: Context?): List<ActionData> {
            return if (context != null)
                collectActions(context, this.placemark, this.service, this.layer)
            else
                java.util.Collections.emptyList()
        }

        /**
         * Keeps the actions the handler allows in this context, in modelInfo order. It drops
         * DIRECTION_TO_HERE unless the placemark is between 50 m and 100 km from the center place,
         * and wraps each action with an empty label.
         */
        private fun collectActions(
            context: Context,
            placemark: MapLayerPlacemark,
            service: MapLayerActionHandler,
            layer: MapLayer
        ): ArrayList<ActionData> {
            return placemark.modelInfo!!.getActions()
                .filter { action -> service.isActionAllowed(action, context, placemark, layer) }
                .filter {
                    it.type != ActionType.DIRECTION_TO_HERE || isFarEnough(placemark)
                }
                .map { ActionData("", it) }
                .toCollection(ArrayList())
        }

        /**
         * Both bounds are inclusive: 50 m and 100000 m pass, while 49 m and 100001 m fail.
         */
        private fun isFarEnough(placemark: MapLayerPlacemark): Boolean {
            val distance = LocationUtils.distanceBetween(
                centerPlace.latLng,
                placemark.asPlacemark().latLng
            ).toDouble()
            return distance >= 50.0f && distance <= 100000.0f
        }

        /**
         * The title comes from the map marker, not from the placemark.
         */
        fun getTitle(): String {
            return marker.title
        }

        /**
         * Saved locations get no logo; other places use the layer's name, color and logo.
         */
        fun createLogo(context: Context): ActionSheetLogo? {
            return if (!isSavedLocationType)
                ActionSheetLogo(
                    layer.getName(), layer.getColor(context),
                    layer.getLogo()
                )
            else
                null
        }

        /**
         * Null when there is no context, for saved locations, when the placemark does not support
         * favorites, or when no sharing feed matches the layer.
         */
        fun createFavoriteData(context: Context?): SharingActionData? {
            return context
                ?.takeIf { !isSavedLocationType && placemark.isSupportFavorite }
                ?.let { buildFavoriteData(it, layer) }
        }

        private fun buildFavoriteData(context: Context, layer: MapLayer): SharingActionData? {
            val feed = findSharingFeed(layer, context) ?: return null
            // The favorite button uses the level 2 background color and the layer color in front.
            val vm = ActionViewModel(ActionViewModel.Type.Favorite).apply {
                backgroundColor = Colors(ContextCompat.getColor(context, R.color.background_level_2))
                foregroundColor = Colors(layer.getColor(context))
            }
            return SharingActionData(
                actionViewModel = vm,
                isFavorite = feed.isFavorite,
                favoriteBottomSheetName = layer.getName(),
                sharingSystemFeed = feed
            )
        }

        /**
         * Linear search for the first feed whose systemId matches the layer's; returns null if
         * none matches.
         */
        private fun findSharingFeed(layer: MapLayer, context: Context): SharingSystemFeed? {
            val lib: TransitLib = TransitLib.getInstance(context)
            val feeds: Array<SharingSystemFeed> = lib.getSharingSystems()
            for (feed in feeds) {
                if (feed.getIdentifier().systemId == layer.getIdentifier().systemId) {
                    return feed
                }
            }
            return null
        }

        fun getSubtitleText(context: Context?): String? {
            return buildSubtitle(context, this.placemark, this.marker, this.service)
        }

        /**
         * For a reserved placemark on a booking layer, a non-empty annotation subtitle is used;
         * otherwise the reservation time left is shown in whole minutes, so reservedUntil 330000
         * ms ahead gives 5. The difference is taken as an absolute value, so a past expiry also
         * gives positive minutes. In every other case the marker snippet is used, or an empty
         * string when it is null. The result is null only when the reserved fallback has no
         * context.
         */
        private fun buildSubtitle(
            context: Context?,
            placemark: MapLayerPlacemark,
            action: Marker,
            service: MapLayerActionHandler
        ): String? {
            // Reserved bookings without a subtitle show the remaining reservation time
            return if (placemark.modelInfo!!.isReserved() && service is BookingMapLayer)
                placemark.annotationInfo!!.getSubtitle().takeIf { !TextUtils.isEmpty(it) }
                    ?: (context?.getString(
                        R.string.expires_in_min, abs((placemark.modelInfo!!.getReservedUntil() -
                                System.currentTimeMillis())).toInt().toLong() / 60000L))
            else
                action.getSnippet() ?: ""
        }
    }

    /**
     * Pairs an action with a label; collectActions always gives an empty label.
     */
    data class ActionData(
        val label: String,
        val action: MapLayerAction,
    )

    /**
     * Input for the favorite control: its colors, the feed's current favorite state, the layer
     * name as the sheet title, and the feed itself.
     */
    data class SharingActionData(
        val actionViewModel: ActionViewModel?,
        val isFavorite: Boolean,
        val favoriteBottomSheetName: String,
        val sharingSystemFeed: SharingSystemFeed,
    )

    /**
     * logoTextColor is a resolved color value, not a resource id.
     */
    data class ActionSheetLogo(
        val logoName: String,
        @ColorInt val logoTextColor: Int,
        val logo: String,
    )

    companion object {
        /**
         * Only the first bitmap is used, and loaded is ignored.
         */
        private fun setMarkerBitmap(marker: Marker, loaded: Boolean, bitmaps: List<*>) {
            // An empty list, or a first item that is not a Bitmap, makes this throw.
            marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    bitmaps[0] as Bitmap
                )
            )
        }

        /**
         * Passes through to the private updateWalkPath of the given view model; the location
         * collector in initViewModel calls it.
         */
        fun updateWalkPathFor(
            viewModel: PlacemarkActionSheetViewModel,
            placemark: MapLayerPlacemark,
            centerPlace: Placemark
        ) {
            viewModel.updateWalkPath(placemark, centerPlace)
        }
    }
}
