/*
 * Keeps the device's latest location in a StateFlow fed by the fused location provider. The state
 * starts as the constructor's last location, and two callbacks built by one factory write each new
 * fix into it. restartLocationUpdates removes both callbacks, then registers one under the
 * balanced request and one under the high-accuracy request. requestLocation asks the provider for
 * its cached location, uses the caller's location when that fails, and then restarts updates.
 * removeCallbacks stops both subscriptions, and getLocationFlow exposes the shared state as a
 * StateFlow.
 */
package location

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.MutableStateFlow

open class LocationTracker(
    private val fusedLocationProviderClient: FusedLocationProviderClient,
    private val lastLocation: Location?
) {
    /**
     * Built once and reused by every restart and by createSettingsRequest.
     */
    private val highAccuracyRequest = createHighAccuracyRequest()
    private val balancedRequest = createBalancedRequest()
    private val balancedCallback: LocationCallback
    private val highAccuracyCallback: LocationCallback

    private val locationState: MutableStateFlow<Location?>
    private val locationFlow: kotlinx.coroutines.flow.StateFlow<Location?>

    /**
     * Both callbacks come from here, so fixes from either request overwrite the same state.
     */
    private fun createLocationCallback(): LocationCallback {
        return object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                if (result != null) {
                    val location = result.lastLocation
                    if (location != null) {
                        // Only the latest fix of a batch is kept; a batch without one leaves the
                        // state unchanged.
                        locationState.value = location
                    }
                }
            }

            override fun onLocationAvailability(availability: LocationAvailability) {
            }
        }
    }

    private fun createBaseRequest(): LocationRequest {
        val request: LocationRequest = LocationRequest.create()
        // Fastest interval 500 ms and nominal interval 3000 ms, with at least 1 metre of movement
        // between updates.
        request.setFastestInterval(500L)
        request.setInterval(3000L)
        request.setSmallestDisplacement(1f)
        return request
    }

    private fun createBalancedRequest(): LocationRequest {
        val request = createBaseRequest()
        // This priority value is the only difference between the two requests.
        request.setPriority(102)
        return request
    }

    private fun createHighAccuracyRequest(): LocationRequest {
        val request = createBaseRequest()
        request.setPriority(100)
        return request
    }

    fun requestLocation(location: Location?) {
        try {
            val task: Task<Location?> = fusedLocationProviderClient.lastLocation
            // The listener runs later, so restartLocationUpdates below does not wait for the
            // cached fix.
            task.addOnCompleteListener { locationTask ->
                try {
                    // Reading result on a failed task throws RuntimeExecutionException, which the
                    // catch below handles.
                    if (locationTask.result != null) {
                        locationState.value = locationTask.result
                    } else if (locationState.value != null) {
                        locationState.value = locationState.value
                    } else if (location != null) {
                        locationState.value = location
                    }
                } catch (e: RuntimeExecutionException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    if (location != null) {
                        locationState.value = location
                    }
                }
            }
            // On failure the caller's location is used instead; a null argument leaves the state
            // unchanged.
            task.addOnFailureListener {
                if (location != null) {
                    locationState.value = location
                }
            }
        } catch (e: RuntimeExecutionException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            if (location != null) {
                locationState.value = location
            }
        }
        restartLocationUpdates()
    }

    fun removeCallbacks() {
        try {
            fusedLocationProviderClient.removeLocationUpdates(balancedCallback)
            fusedLocationProviderClient.removeLocationUpdates(highAccuracyCallback)
        } catch (e: RuntimeExecutionException) {
        }
    }

    fun getLocationFlow(): kotlinx.coroutines.flow.StateFlow<Location?> {
        return locationFlow
    }
    
    fun createSettingsRequest(): LocationSettingsRequest {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(balancedRequest)
        builder.setAlwaysShow(true)
        return builder.build()
    }

    fun restartLocationUpdates() {
        try {
            // Removing first keeps repeated restarts from registering each callback twice.
            removeCallbacks()
            fusedLocationProviderClient.requestLocationUpdates(balancedRequest, balancedCallback, null)
            fusedLocationProviderClient.requestLocationUpdates(highAccuracyRequest, highAccuracyCallback, null)
        } catch (e: RuntimeExecutionException) {
        }
    }

    /**
     * The callbacks read locationState only when a result arrives after registration, so they can
     * be created before it is assigned.
     */
    init {
        this.balancedCallback = createLocationCallback()
        this.highAccuracyCallback = createLocationCallback()
        this.locationState = MutableStateFlow(this.lastLocation)
        this.locationFlow = this.locationState
    }
}
