/*
 * Runs location tracking and the native transit library for home-screen widgets, only when the
 * screen is interactive, a widget is placed and the library is not in the foreground. startService
 * calls the subclass's onPrepare, checks these conditions, then creates a location view model and
 * collects its two flows: each real location switches updates off before reaching onLocation, and
 * availability changes go to onActiveChanged. stopService undoes this and calls onRelease.
 */
package com.calvalio.droid.widget

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.PowerManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.util.PermissionUtility
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import com.calvalio.droid.widget.nearby_widget.provider.TransitAppWidgetProvider
import widget.eta.EtaWidgetProvider
import kotlinx.coroutines.launch

abstract class WidgetViewModel(
    application: Application
) : AndroidViewModel(application) {
    private val powerManager =
        application.getSystemService(Context.POWER_SERVICE) as PowerManager

    private var locationViewModel: TransitLocationViewModel? = null

    abstract fun onLocation(location: Location)
    abstract fun onActiveChanged(active: Boolean)
    abstract fun onRelease()
    abstract fun onRefresh()
    abstract fun onPrepare(context: Context)

    // Only closes the native library when the app itself is not in the foreground.
    private fun enableTransitLib() {
        val transitLib = getTransitLib()
        if (transitLib != null && !transitLib.isInForeground) {
            transitLib.closeNativeAsync(true)
        }
    }

    private fun disableLocationUpdates() {
        locationViewModel?.handleLocationManagerConnection(false)
    }

    /**
     * A missing library counts as inactive, since null is not equal to true.
     */
    private fun isLibraryInactive(): Boolean {
        return getTransitLib()?.isInForeground != true
    }

    private fun canRefresh(context: Context): Boolean {
        return powerManager.isInteractive && isWidgetEnabled(context) && isLibraryInactive()
    }

    protected fun refreshIfNeeded(context: Context) {
        if (!canRefresh(context)) {
            return
        }
        // Stays silent before startService has created the location view model, or when location
        // is unavailable.
        if (locationViewModel?.locationAvailableFlow?.value == true) {
            locationViewModel?.let {
                // The value is true here, so this reconnects the location manager for one more
                // fix.
                it.handleLocationManagerConnection(it.locationAvailableFlow?.value ?: false)
            }
            onRefresh()
        }
    }

    /**
     * On UnsatisfiedLinkError, the error is recorded and onRelease runs, so any caller may trigger
     * the subclass release and must handle null.
     */
    protected fun getTransitLib(): TransitLib? {
        try {
            return TransitLib.getInstance(getApplication<Application>())
        } catch (e: UnsatisfiedLinkError) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onRelease()
            return null
        }
    }

    fun getLocationViewModel(): TransitLocationViewModel? = locationViewModel

    protected fun resumeTransitLib() {
        getTransitLib()?.onResume(2, 0)
    }

    fun startService(context: Context) {
        onPrepare(context)
        // When the checks fail, no location view model is created and no flows are collected.
        if (!canRefresh(context = context)) {
            stopService()
            return
        }
        locationViewModel = TransitLocationViewModel(getApplication<Application>())
        resumeTransitLib()

        viewModelScope.launch {
            getLocationViewModel()?.realLocationFlow?.collect {
                // Runs on every emission, null included, so each connection yields one location
                // until refreshIfNeeded reconnects.
                disableLocationUpdates()
                if (it != null) {
                    onLocation(it)
                }
            }
        }

        viewModelScope.launch {
            getLocationViewModel()?.locationAvailableFlow?.collect {
                onActiveChanged(it)
            }
        }
    }

    protected fun stopService() {
        enableTransitLib()
        disableLocationUpdates()
        onRelease()
        onCleared()
    }

    /**
     * Permission state is updated in the library and location view model first, so the refresh
     * check sees the new permission.
     */
    fun onPermissionChanged(context: Context) {
        getTransitLib()?.updatePermissionState(
            getApplication<Application>(),
            PermissionUtility.PermissionType.LOCATION
        )
        locationViewModel?.updatePermissions(context)
        refreshIfNeeded(context)
    }

    companion object {
        /**
         * True if either provider reports at least one placed widget.
         */
        fun isWidgetEnabled(context: Context): Boolean {
            return TransitAppWidgetProvider.hasWidgets(context) || EtaWidgetProvider.hasWidgets(context)
        }
    }
}
