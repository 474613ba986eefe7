/*
 * Tracks the device's real location and a user-chosen simulated location as state flows, and
 * exposes them as LiveData along with a reverse-geocoded placemark and location availability. On
 * construction it restores both locations from the "Transit" shared preferences and calls start,
 * which begins availability monitoring and launches collectors on the view-model scope. stop,
 * which onCleared also runs, ends monitoring and removes the tracker's callbacks. The last known
 * location it exposes prefers the simulated one whenever that is set. Permission and settings
 * checks report their outcome through a LocationStatusCallback that carries a status code and
 * optional exceptions.
 */
package com.calvalio.droid.shared.view_model

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.text.format.DateUtils
import androidx.core.app.ActivityCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.calvalio.CAL.R
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.livedata.LocationAvailableManager
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.service.GeocodeCallback
import com.calvalio.droid.shared.service.ReverseGeocodeTask
import com.calvalio.droid.shared.util.PermissionUtility
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import location.LocationTracker

open class TransitLocationViewModel @JvmOverloads constructor(
    application: Application,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    private val locationRequestManager: LocationTracker = LocationTracker(
        LocationServices.getFusedLocationProviderClient(application.applicationContext),
        loadLastKnownLocation(application.applicationContext)
    ),
    private val locationAvailableManager: LocationAvailableManager = LocationAvailableManager(
        application.applicationContext
    )
) : AndroidViewModel(application) {

    companion object {
        @JvmStatic
        fun loadLastKnownLocation(context: Context): Location? =
            context.getSharedPreferences("Transit", Context.MODE_PRIVATE).getString("lastKnownLocation", "").locationFromString()

        private fun isLocationValid(location: Location?): Boolean {
            // A location passes when either coordinate is neither 0.0 nor -1.0. For example, (0.0,
            // 12.5) passes, while (0.0, -1.0) and a null location fail.
            return location?.let { (it.latitude != 0.0 && it.latitude != -1.0) || (it.longitude != 0.0 && it.longitude != -1.0) } ?: false
        }

        /**
         * Parses "lat,lon" or "lat,lon,time". For example, "48.1,11.5,1000" gives latitude 48.1,
         * longitude 11.5 and time 1000. "48.1,11.5" gives time 0, and so does any string with four
         * or more fields, because time is read only when there are exactly three.
         */
        fun String?.locationFromString(): Location? = this?.let {
            if (it.isEmpty()) return@let null
            var location: Location? = null
            val strArr = it.split(",")
            // With fewer than two fields, location stays null and the result is null.
            if (strArr.size >= 2) {
                try {
                    val parseDouble = java.lang.Double.parseDouble(strArr[0])
                    val parseDouble2 = java.lang.Double.parseDouble(strArr[1])
                    val parseLong = if (strArr.size == 3) java.lang.Long.parseLong(strArr[2]) else 0L
                    location = Location("Transit").apply {
                        latitude = parseDouble
                        longitude = parseDouble2
                        time = parseLong
                    }
                } catch (e: NumberFormatException) {
                    // Any non-numeric field discards the whole string rather than keeping a
                    // partial location.
                    return@let null
                }
            }
            // Coordinates that parse but fail isLocationValid are treated the same as missing
            // data.
            if (isLocationValid(location)) location else null
        }
    }

    internal val context = application.applicationContext
    internal val transitLib = TransitLib.getInstance(context)
    internal val preferences: SharedPreferences = context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
    private val settingsClient: SettingsClient = LocationServices.getSettingsClient(context)

    /**
     * Anchor for the geocoding distance throttle in updateCurrentPlace.
     */
    private var lastGeocodedAddressLocation: Location? = null
    internal val currentPlacemark = MutableStateFlow<Placemark?>(null)

    val realLocation = MutableStateFlow(getLastRealLocationFromSharedPreferences())
    val realLocationFlow: StateFlow<Location?> = realLocation
    val realLocationLiveData = realLocationFlow.asLiveData(Dispatchers.IO)

    val currentPlacemarkFlow: StateFlow<Placemark?> = currentPlacemark
    val currentPlacemarkLiveData = currentPlacemarkFlow.asLiveData(Dispatchers.IO)

    val locationAvailableFlow = locationAvailableManager.availableFlow
    val locationAvailableLiveData = locationAvailableFlow.asLiveData(Dispatchers.IO)

    val simulatedLocationFlow = MutableStateFlow(getLastSimulatedLocationFromSharedPreferences())
    val simulatedLocationLiveData = simulatedLocationFlow.asLiveData(Dispatchers.IO)

    /**
     * Both inputs are StateFlows and always hold a value, so this emits from the start. A non-null
     * simulated location overrides the real one.
     */
    private val lastKnownLocationFlow = realLocationFlow.combine(simulatedLocationFlow) { real, simulated -> simulated ?: real }
    val lastKnownLocationLiveData = lastKnownLocationFlow.asLiveData(Dispatchers.IO)

    init {
        start()
    }

    /**
     * Called from init. Each further call starts monitoring again and launches another set of
     * collectors.
     */
    fun start() {
        locationAvailableManager.startMonitoring()

        viewModelScope.launch(coroutineContext) {
            locationAvailableManager.availableFlow.collect(LocationActiveCollector(this@TransitLocationViewModel))
        }
        viewModelScope.launch(coroutineContext) {
            locationRequestManager.getLocationFlow().collect(LocationCollector(this@TransitLocationViewModel))
            // The placemark collector is launched only after collection of the location flow
            // returns.
            viewModelScope.launch(coroutineContext) {
                currentPlacemark.collect(PlacemarkCollector(this@TransitLocationViewModel))
            }
        }
        viewModelScope.launch(coroutineContext) {
            simulatedLocationFlow.distinctUntilChanged { old, new ->
                old == null || new == null || old.latitude == new.latitude && old.longitude == new.longitude
            }.collect()
        }
    }

    fun stop() {
        locationAvailableManager.stopMonitoring()
        locationRequestManager.removeCallbacks()
    }

    public override fun onCleared() {
        super.onCleared()
        stop()
    }

    /**
     * A null location clears the placemark. Otherwise, geocoding runs only for the first location
     * or once the device is more than 150 m from the last geocoded point. For example, a move of
     * 100 m is skipped and a move of 200 m triggers a new lookup.
     */
    internal fun updateCurrentPlace(location: Location?) {
        if (location == null) {
            currentPlacemark.value = null
            return
        }
        // The current placemark object is reused and its coordinates are changed in place before
        // geocoding.
        val placemark: Placemark = currentPlacemark.value ?: Placemark().apply {
            name = context.getString(R.string.your_location)
            locationType = Placemark.LocationType.REAL
        }
        if (lastGeocodedAddressLocation == null || location.distanceTo(lastGeocodedAddressLocation) > 150f) {
            lastGeocodedAddressLocation = location
            placemark.latitude = location.latitude
            placemark.longitude = location.longitude
            transform(placemark)
        }
    }

    /**
     * Open so subclasses can replace the lookup. A successful result replaces currentPlacemark,
     * and errors leave the previous placemark unchanged.
     */
    open fun transform(placemark: Placemark) {
        val geocodeTask = ReverseGeocodeTask(getApplication(), object : GeocodeCallback<Placemark> {
            override fun onResult(result: Placemark) {
                currentPlacemark.value = result
            }

            override fun onError(message: String, exception: Exception) {}
        })
        geocodeTask.execute(placemark)
    }

    fun handleLocationManagerConnection(locationActive: Boolean) {
        // Updates are requested only when location is active and the permission is granted.
        // Otherwise callbacks are removed, so a revoked permission also stops tracking.
        if (locationActive && PermissionUtility(context).isPermissionGranted(PermissionUtility.PermissionType.LOCATION)) {
            locationRequestManager.requestLocation(realLocationFlow.value)
        } else {
            locationRequestManager.removeCallbacks()
        }
    }

    fun isGpsOrNetworkActive() = locationAvailableManager.isGpsOrNetworkEnabled()

    /**
     * Both null, or equal objects, give false. For distinct locations, the check passes if they
     * are at least 5 s or at least 10 m apart. For example, the same point 6 s later gives true,
     * while 4 m away 2 s later gives false.
     */
    fun isLocationNeedAnUpdate(oldLocation: Location?, newLocation: Location?) = when {
        oldLocation == null && newLocation != null -> true
        oldLocation != null && newLocation == null -> true
        oldLocation != null && newLocation != null && oldLocation != newLocation -> abs(oldLocation.time - newLocation.time) >= 5000 || oldLocation.distanceTo(newLocation) >= 10f
        else -> false
    }

    fun activateLocation(activity: Activity) {
        // The settings check runs only when requestPermission returns false.
        if (!PermissionUtility(activity).requestPermission(PermissionUtility.PermissionType.LOCATION)) {
            checkLocationSettings(ActivityErrorReporter(activity))
        }
    }

    fun hasPermissions() =
        PermissionUtility(context).isPermissionGranted(PermissionUtility.PermissionType.LOCATION)


    fun userDeniedLocationPermission() =
        preferences.getBoolean("asked_location_permissions", false)


    fun userHasNeverAskAgainLocation() = preferences.getBoolean("userSelectedNeverAskAgain", false)

    /**
     * Refreshes availability first. The never-ask-again flag stays true only if it was already
     * stored and the system no longer offers a rationale. A key that was never stored is written
     * as false.
     */
    fun updatePermissions(context: Context) {
        locationAvailableManager.refresh()
        if (context is Activity) {
            val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val containsNeverAskAgain = preferences.contains("userSelectedNeverAskAgain")
            preferences.edit().apply {
                putBoolean("userSelectedNeverAskAgain", containsNeverAskAgain && !shouldShowRequestPermissionRationale)
                apply()
            }
        }
    }

    /**
     * Check Android Settings for Location
     */
    fun checkLocationSettings(locationStatusCallback: LocationStatusCallback) {
        // Settings are queried through the client only when neither GPS nor network is enabled.
        // Otherwise the result depends on the permission alone.
        if (!isGpsOrNetworkActive()) {
            val request = locationRequestManager.createSettingsRequest()
            settingsClient.checkLocationSettings(request).addOnCompleteListener(createOnCompleteListener(locationStatusCallback))
        } else if (PermissionUtility(context).isPermissionGranted(PermissionUtility.PermissionType.LOCATION)) {
            locationStatusCallback.run(LocationSettingsStatusCodes.SUCCESS)
        } else {
            // status reported when the location permission is missing
            locationStatusCallback.run(90)
        }
    }

    private fun createOnCompleteListener(locationStatusCallback: LocationStatusCallback) = OnCompleteListener<LocationSettingsResponse> { task ->
        try {
            // SUCCESS is reported whenever the response supplies a usable-location flag, and ERROR
            // when the result or its states are null.
            task.getResult(ApiException::class.java)?.locationSettingsStates?.isLocationUsable?.let {
                locationStatusCallback.run(LocationSettingsStatusCodes.SUCCESS)
            } ?: run {
                locationStatusCallback.run(LocationSettingsStatusCodes.ERROR)
            }
        } catch (exception: ApiException) {
            // For a SUCCESS code, tracking starts and the library state is set, and then the code
            // falls through to the generic report below. SETTINGS_CHANGE_UNAVAILABLE counts as
            // success only while location is reported available.
            when (exception.statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    handleLocationManagerConnection(true)
                    transitLib.setLocationState(true)
                }
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                    if (locationAvailableFlow.value) {
                        handleLocationManagerConnection(locationAvailableFlow.value)
                        transitLib.setLocationState(locationAvailableFlow.value)
                        locationStatusCallback.run(LocationSettingsStatusCodes.SUCCESS)
                        return@OnCompleteListener
                    }
                }
            }

            // Every other status code is forwarded together with its exception, so the caller can
            // act on it, for example by resolving the settings.
            locationStatusCallback.run(exception.statusCode, exception)
        }
    }

    private fun getLastRealLocationFromSharedPreferences(): Location? =
        loadLastKnownLocation(context)

    /**
     * A stored real location less than a week old suppresses the simulation. For example, a fix 2
     * days old returns null, while a fix 10 days old or no fix at all loads
     * "lastSelectedLocation".
     */
    private fun getLastSimulatedLocationFromSharedPreferences(): Location? {
        val location = getLastRealLocationFromSharedPreferences()
        // A real location from the last week takes precedence over the stored simulated one
        if (location != null && location.time > System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS) {
            return null
        }
        return preferences.getString("lastSelectedLocation", "").locationFromString()
    }

    /**
     * Choosing the real location clears the simulation, so lastKnownLocation falls back to the
     * real one. A simulated Location carries only coordinates, so its time is 0.
     */
    fun updateRealSimulatedLocation(loc: LatLng, isRealLocation: Boolean) {
        if (isRealLocation) {
            simulatedLocationFlow.value = null
        } else {
            Location("Simulated").apply {
                latitude = loc.latitude
                longitude = loc.longitude

                simulatedLocationFlow.value = this
            }
        }

        // The library is notified in both cases, with the flag set when the position is simulated.
        transitLib.notifyAppLocationChanged(loc, !isRealLocation)
    }

    /**
     * The vararg lets callers report a status with or without an accompanying exception.
     */
    interface LocationStatusCallback {
        fun run(status: Int, vararg exceptions: Exception)
    }
}
