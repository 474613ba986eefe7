/*
 * Tracks whether location can be used: the location permission must be granted and the GPS or
 * network provider must be enabled. The result is exposed as a StateFlow that starts false.
 * startMonitoring computes the state, then listens for provider-change broadcasts that recompute
 * it. stopMonitoring ends the listening, and refresh recomputes on demand. Permission changes are
 * only picked up through refresh or a provider broadcast.
 */
package com.calvalio.droid.shared.livedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.asLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.droid.shared.util.PermissionUtility
import com.calvalio.droid.shared.util.PermissionUtility.PermissionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Observes whether location is available (permission + GPS/Network providers).
 */
class LocationAvailableManager(private val context: Context) : LifecycleObserver {

	private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
	private val availableState = MutableStateFlow(false)
	val availableFlow: StateFlow<Boolean> = availableState

	private val providerReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
				updateState()
			}
		}
	}

	init {
		availableFlow.asLiveData()
	}

	/**
	 * Writing to the MutableStateFlow emits only when the Boolean actually changes.
	 */
	private fun updateState() {
		availableState.value = isLocationAvailable()
	}

	/**
	 * Each provider is queried in its own try, so one failing query does not skip the other. A
	 * failure is recorded to Crashlytics and counts as disabled.
	 */
	fun isGpsOrNetworkEnabled(): Boolean {
		var gpsEnabled = false
		var networkEnabled = false
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}
		return gpsEnabled || networkEnabled
	}

	/**
	 * The permission is checked first, and the provider queries only run when it is granted.
	 */
	fun isLocationAvailable(): Boolean =
		PermissionUtility(context).isPermissionGranted(PermissionType.LOCATION) && isGpsOrNetworkEnabled()

	fun startMonitoring() {
		// The state is computed before registering, so the flow is current at once instead of
		// waiting for the first broadcast.
		updateState()
		context.registerReceiver(providerReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
	}

	fun stopMonitoring() {
		try {
			context.unregisterReceiver(providerReceiver)
		} catch (e: IllegalArgumentException) {
			// already unregistered
		}
	}

	fun refresh() {
		updateState()
	}
}
