/*
 * Handles runtime permissions for six permission kinds, each tied to one manifest permission and
 * one request code. requestPermission asks through ActivityCompat only when the context is an
 * Activity and the permission is missing. onRequestPermissionsResult records in the "Transit"
 * shared preferences that the permission was asked, and reports a granted result to analytics.
 * getPermissionState combines the grant check with that record to tell a never-asked permission
 * from a denied one. A null context makes the checks answer as not granted and never asked.
 */
package com.calvalio.droid.shared.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.calvalio.CAL.R
import androidx.core.content.ContextCompat

class PermissionUtility(private val context: Context?) {
    enum class PermissionState {
        AVAILABLE, GRANTED, DENIED
    }

    enum class PermissionType {
        NOTIFICATION, CALENDAR, CONTACTS, MOTION, LOCATION, ACCOUNT
    }

    /**
     * onRequestPermissionsResult tells permissions apart only by these codes, so each one must
     * stay distinct.
     */
    private fun getRequestCode(permission: PermissionType): Int {
        return when (permission) {
            PermissionType.CALENDAR -> CAL_PERMISSIONS_REQUEST
            PermissionType.CONTACTS -> CONTACT_PERMISSIONS_REQUEST
            PermissionType.MOTION -> MOTION_PERMISSIONS_REQUEST
            PermissionType.LOCATION -> LOCATION_PERMISSIONS_REQUEST
            PermissionType.ACCOUNT -> ACCOUNT_PERMISSIONS_REQUEST
            PermissionType.NOTIFICATION -> NOTIFICATION_PERMISSIONS_REQUEST
        }
    }

    private fun getPermissionName(permission: PermissionType): String {
        return when (permission) {
            PermissionType.CALENDAR -> Manifest.permission.READ_CALENDAR
            PermissionType.CONTACTS -> Manifest.permission.READ_CONTACTS
            PermissionType.MOTION -> Manifest.permission.ACTIVITY_RECOGNITION
            PermissionType.LOCATION -> Manifest.permission.ACCESS_FINE_LOCATION
            PermissionType.ACCOUNT -> Manifest.permission.GET_ACCOUNTS
            PermissionType.NOTIFICATION -> Manifest.permission.POST_NOTIFICATIONS
        }
    }

    /**
     * Example: calendar not granted and asked_calendar_permissions false gives AVAILABLE; once
     * that key is true it gives DENIED. NOTIFICATION and ACCOUNT have no key, so when not granted
     * they are DENIED unless the context is null.
     */
    fun getPermissionState(permission: PermissionType): PermissionState {
        val wasRequested = wasPermissionRequested(permission)
        return if (isPermissionGranted(permission)) {
            PermissionState.GRANTED
        } else if (!wasRequested) {
            PermissionState.AVAILABLE
        } else {
            PermissionState.DENIED
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray, screenId: Int) {
        if (context == null) {
            return
        }

        // An empty result array counts as not granted.
        val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        var originKey: String? = null
        var actionResId: Int? = null
        // The NOTIFICATION and ACCOUNT codes match no branch, so for them no preference is written
        // and nothing is tracked.
        when (requestCode) {
            CAL_PERMISSIONS_REQUEST -> {
                originKey = "asked_calendar_permissions"
                actionResId = R.string.stats_search_allow_calendar
            }
            CONTACT_PERMISSIONS_REQUEST -> {
                originKey = "asked_contact_permissions"
                actionResId = R.string.stats_search_allow_contacts
            }
            MOTION_PERMISSIONS_REQUEST -> {
                originKey = "asked_activity_recognition_permission"
                actionResId = R.string.stats_allow_motion
            }
            LOCATION_PERMISSIONS_REQUEST -> {
                originKey = "asked_location_permissions"
                actionResId = if (granted) R.string.stats_allow_when_in_use_location else R.string.stats_dont_allow_when_in_use_location
            }
        }

        if (originKey != null) {
            // These keys must match the ones read in wasPermissionRequested; the flag is set
            // whether the user granted or refused.
            context.getSharedPreferences("Transit", Context.MODE_PRIVATE).edit().putBoolean(originKey, true).apply()
        }
        // Tracking happens inside the fetchUserProperties callback, and only a granted result with
        // a mapped action resource is sent, together with the caller's screenId.
        AnalyticUtility.getInstance(context).fetchUserProperties {
            if (granted) {
                actionResId?.let { actionRes -> it.trackSimpleScreen(screenId, actionRes) }
            }
        }
    }

    fun isPermissionGranted(permission: PermissionType): Boolean {
        if (context == null) {
            return false
        }
        val permissionName = getPermissionName(permission)
        // NOTIFICATION checks whether notifications are enabled, not the permission itself.
        // CALENDAR and CONTACTS report not granted below M. MOTION counts as granted below Q,
        // where ACTIVITY_RECOGNITION is not a runtime permission. LOCATION and ACCOUNT use a plain
        // self-permission check.
        when (permission) {
            PermissionType.NOTIFICATION -> return NotificationManagerCompat.from(context).areNotificationsEnabled()
            PermissionType.CALENDAR, PermissionType.CONTACTS -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            PermissionType.MOTION -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
            else -> if (ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true only when a request was sent; the user's answer arrives later through the
     * activity's permission callback, not through this return value.
     */
    fun requestPermission(permission: PermissionType): Boolean {
        val shouldRequest = context is Activity && !isPermissionGranted(permission)
        if (shouldRequest) {
            val permissionName = getPermissionName(permission)
            val permissions = arrayOf(permissionName)
            ActivityCompat.requestPermissions(context as Activity, permissions, getRequestCode(permission))
        }
        return shouldRequest
    }

    fun wasPermissionRequested(permission: PermissionType): Boolean {
        if (context == null) {
            return false
        }
        val permissionPreferences = context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
        // Starts true, so permission kinds without a stored key report as already requested.
        var wasRequested = true
        when (permission) {
            PermissionType.NOTIFICATION -> {}
            PermissionType.CALENDAR -> wasRequested = permissionPreferences.getBoolean("asked_calendar_permissions", false)
            PermissionType.CONTACTS -> wasRequested = permissionPreferences.getBoolean("asked_contact_permissions", false)
            PermissionType.MOTION -> wasRequested = permissionPreferences.getBoolean("asked_activity_recognition_permission", false)
            PermissionType.LOCATION -> wasRequested = permissionPreferences.getBoolean("asked_location_permissions", false)
            PermissionType.ACCOUNT -> {}
        }
        return wasRequested
    }

    private companion object {
        const val NOTIFICATION_PERMISSIONS_REQUEST = 85
        const val CAL_PERMISSIONS_REQUEST = 80
        const val CONTACT_PERMISSIONS_REQUEST = 81
        const val MOTION_PERMISSIONS_REQUEST = 82
        const val LOCATION_PERMISSIONS_REQUEST = 83
        const val ACCOUNT_PERMISSIONS_REQUEST = 84
    }
}
