/*
 * Drives the ETA home-screen widgets from intents. handleAction maps each action string to a
 * placeholder update, a redraw, a refresh or a cache cleanup. Drawing a widget looks up its saved
 * destination and preferred travel mode, then fetches an instant ETA from instantEtaService on a
 * background scheduler. The result is tagged with the widget id and posted to the shared
 * widgetData on the main thread. Refreshes go through invokeWhenLoaded, which waits until the
 * library reports ready or a Firestore document-loaded emission arrives. Subscriptions live in
 * disposables and loadWaitDisposable, and onCleared releases both along with the ETA service.
 */
package com.calvalio.droid.widget.eta_widget.view_model

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.nearby.service.PredictionBusinessService
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.WidgetSize
import com.calvalio.droid.shared.model.cpp.widget.InstantETAWidget
import com.calvalio.droid.shared.model.cpp.widget.TravelMode
import com.calvalio.droid.shared.service.FavoritesBusinessService
import com.calvalio.droid.shared.service.UserAccountBusinessService
import com.calvalio.droid.trip_planner.service.TripPlanBusinessService
import com.calvalio.droid.widget.WidgetViewModel
import com.calvalio.droid.widget.eta_widget.EtaWidgetStorage
import com.calvalio.droid.widget.eta_widget.service.InstantETAWidgetBusinessService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import location.StickyLiveData
import schedulers.SchedulerProvider
import widget.eta.EtaWidgetProvider

class EtaWidgetServiceViewModel(application: Application) : WidgetViewModel(application) {
    /**
     * Scoped to viewModelScope and released in onCleared, so it must not be used after the view
     * model is cleared.
     */
    private val instantEtaService: InstantETAWidgetBusinessService = InstantETAWidgetBusinessService(viewModelScope)
    /**
     * Filled by the component injection in init; reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var predictionService: PredictionBusinessService
    /**
     * Injected in init and read by observeFirestoreLoaded, so any wait started through
     * invokeWhenLoaded depends on it.
     */
    lateinit var firestoreService: UserAccountBusinessService
    private val disposables = CompositeDisposable()
    /**
     * One LiveData serves every widget; each value carries resolvedIndex, so observers can tell
     * which widget it belongs to.
     */
    private val widgetData: StickyLiveData<InstantETAWidget> = StickyLiveData()
    /**
     * Holds the id of the widget that should show its placeholder next.
     */
    private val placeholderData: StickyLiveData<Int> = StickyLiveData()
    private var loadWaitDisposable: Disposable? = null
    /**
     * Actions queued while waiting for a load, chained in arrival order; it is reset to a no-op
     * once it has run.
     */
    private var loadWaitAction: () -> Unit = {}

    init {
        val transitApp = application as TransitApp
        // Injection must come before anything touches predictionService or firestoreService.
        transitApp.buildComponent().inject(this)
        // Uses the same cache directory in which TRANSIT_APPWIDGET_CLEAN_UP deletes per-widget
        // files.
        instantEtaService.ensureLoaderRef(transitApp.cacheDir.absolutePath)
        val tripPlanBusinessService = TripPlanBusinessService(viewModelScope)
    }

    fun getPlaceholderLiveData(): StickyLiveData<Int> {
        return placeholderData
    }

    private fun findPlacemark(firestoreId: String): Placemark? {
        // Linear scan that returns the first favorite with the matching firestore id, or null when
        // there is none.
        val it = TransitLib.getInstance(getApplication<Application>()).getFavoritePlacemarks().iterator()
        while (it.hasNext()) {
            val next = it.next()
            if (next.getFirestoreId() == firestoreId) {
                return next
            }
        }
        return null
    }

    fun getWidgetLiveData(): StickyLiveData<InstantETAWidget> {
        return widgetData
    }

    fun handleAction(context: Context, intent: Intent?) {
        // -1 marks an extra that is missing or an intent that is null; the branches below check
        // for it before acting.
        val intExtra = intent?.getIntExtra("WIDGET_ID_EXTRA", -1) ?: -1
        val intExtra2 = intent?.getIntExtra("WIDGET_SIZE_ORDINAL", -1) ?: -1
        intent?.getAction()?.let {
            when (it) {
                "ETA_WIDGET_DRAW_PLACEHOLDER" -> {
                    // Nothing is drawn without a widget id.
                    if (intExtra != -1) {
                        getPlaceholderLiveData().setValue(Integer.valueOf(intExtra))
                    }
                }
                "ETA_WIDGET_REDRAW_WIDGET" -> {
                    if (!(intExtra2 == -1 || intExtra == -1)) {
                        // Both extras must be present. Re-setting the current value runs the
                        // observers again, so they redraw the last ETA.
                        getWidgetLiveData().setValue(getWidgetLiveData().getValue())
                    }
                }
                "ETA_WIDGET_REFRESH_ALL_WIDGETS" -> {
                    // Permission state is updated before the load wait, so the redraw sees it.
                    onPermissionChanged(context)
                    invokeWhenLoaded(context) { drawAllWidgets() }
                }
                "ETA_WIDGET_REFRESH_WIDGET" -> {
                    if (!(intExtra2 == -1 || intExtra == -1)) {
                        onPermissionChanged(context)
                        // The ordinal indexes the declaration order of WidgetSize; for example,
                        // ordinal 1 selects the second declared size.
                        val widgetSize = WidgetSize.values().get(intExtra2)
                        invokeWhenLoaded(context) { drawWidget(intExtra, widgetSize) }
                    }
                }
                "TRANSIT_APPWIDGET_CLEAN_UP" -> {
                    // The per-widget cache file is named by the widget id; for example, widget 42
                    // maps to "<cacheDir>/42".
                    TransitLib.deleteSavedFile(context.getCacheDir().getAbsolutePath() + "/" + intExtra)
                }
            }
        }
    }

    fun refreshWidgets() {
        // Location refresh happens only when a location view model exists and has permission; the
        // redraw below runs in every case.
        getLocationViewModel()?.let {
            if (it.hasPermissions()) {
                refreshIfNeeded(getApplication<Application>())
            }
        }
        redrawAllWidgets()
    }

    private fun observeFirestoreLoaded() =
        firestoreService.observeDocumentLoaded(hashCode()).observeOn(AndroidSchedulers.mainThread())

    /**
     * The flag is not consulted; any change redraws all widgets.
     */
    private fun onFirestoreLoaded(b: Boolean) {
        drawAllWidgets()
    }

    private fun drawAllWidgets() {
        val application = getApplication<Application>()
        // Covers only the ids that EtaWidgetProvider reports as valid.
        for (id in EtaWidgetProvider.loadValidWidgetIds(application)) {
            drawWidgetById(id)
        }
    }

    private fun redrawAllWidgets() {
        val application = getApplication<Application>()
        for (num in EtaWidgetProvider.loadValidWidgetIds(application)) {
            // Each widget is first sent to placeholderData, then its fetch starts.
            getPlaceholderLiveData().value = num
            drawWidgetById(num)
        }
    }

    private fun drawWidgetById(intValue: Int) {
        val application = getApplication<Application>()
        val widgetSize = EtaWidgetProvider.getWidgetSize(application, intValue)
        // A widget with no stored size is skipped.
        if (widgetSize != null) {
            drawWidget(intValue, widgetSize)
        }
    }

    private fun drawWidget(widgetId: Int, widgetSize: WidgetSize) {
        val application = getApplication<Application>()
        // Destinations are keyed by the widget id as a string, while preferred modes below are
        // keyed by the Int id.
        val destinations: Map<String, String> = EtaWidgetStorage.getDestinations(application)
        var findPlacemark: Placemark? = null
        val firestoreId = destinations.get(widgetId.toString())
        // With no saved destination, fetchInstantETA receives a null placemark.
        if (firestoreId != null) {
            findPlacemark = findPlacemark(firestoreId)
        }
        val application2 = getApplication<Application>()
        val preferredModes: Map<Int, TravelMode.TravelModeType> = EtaWidgetStorage.getPreferredModes(application2)
        var travelModeType = preferredModes.get(widgetId)
        // PUBLIC_TRANSIT is the default when the widget has no saved mode.
        if (travelModeType == null) {
            travelModeType = TravelMode.TravelModeType.PUBLIC_TRANSIT
        }
        // Kept in disposables so onCleared cancels it; the result arrives on a background
        // scheduler and updateWidgetData moves it to the main thread.
        disposables.add(instantEtaService.fetchInstantETA(findPlacemark, travelModeType, widgetId, widgetSize)
                .observeOn(SchedulerProvider.background())
                .subscribe { updateWidgetData(widgetId, this, it) })
    }

    private fun updateWidgetData(i: Int, viewModel: EtaWidgetServiceViewModel, instantETAWidget: InstantETAWidget) {
        // Stamps the widget id onto the result, because widgetData is shared by all widgets.
        instantETAWidget.resolvedIndex = i
        // LiveData.setValue must run on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect { viewModel.getWidgetLiveData().setValue(instantETAWidget) }
    }

    /**
     * The loaded flag is ignored; the action runs on every emission that reaches it.
     */
    private fun invokeCallback(doSomething: () -> Unit, b: Boolean) {
       doSomething.invoke()
    }

    /**
     * Runs the action at once when the library reports ready. Otherwise it waits for the next
     * Firestore document-loaded emission. Actions that arrive while waiting share one wait, kept in
     * loadWaitDisposable, which onCleared disposes, and each runs once.
     */
    fun invokeWhenLoaded(context: Context, doSomething: () -> Unit) {
        val instance = TransitLib.getInstance(context)
        // A true result from onResume counts as ready, so the action runs synchronously.
        if (instance != null && instance.onResume(2, 0)) {
            doSomething.invoke()
        } else {
            val earlier = loadWaitAction
            // Chains onto earlier waiting actions; if A is queued and then B, one emission runs A
            // and then B.
            loadWaitAction = { earlier(); doSomething() }
            // Replaces any earlier subscription, so only one wait is active at a time.
            loadWaitDisposable?.dispose()
            loadWaitDisposable = observeFirestoreLoaded().subscribe {
                val action = loadWaitAction
                // Cleared before running, so actions queued during the run start a new chain.
                loadWaitAction = {}
                invokeCallback(action, it)
            }
        }
    }

    override fun onCleared() {
        // Cancels pending ETA fetches and the favorites subscription from onPrepare.
        disposables.clear()
        loadWaitDisposable?.dispose()
        instantEtaService.release()
        super.onCleared()
    }

    override fun onRelease() {}

    override fun onActiveChanged(active: Boolean) {
        // Permission state is refreshed first, so refreshWidgets sees the current permissions.
        onPermissionChanged(getApplication<Application>())
        refreshWidgets()
    }

    override fun onPrepare(context: Context) {
        // Any favorites change redraws every valid widget through onFirestoreLoaded.
        disposables.add(FavoritesBusinessService.favoritesChangeObservable.subscribe { this@EtaWidgetServiceViewModel.onFirestoreLoaded(it) })
    }

    override fun onRefresh() {}

    override fun onLocation(location: Location) {
        // Every location update refreshes location state when permitted and redraws all widgets.
        refreshWidgets()
    }
}
