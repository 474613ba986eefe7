/*
 * Passes location status errors from TransitLocationViewModel to AppUtils.handleResolutionResult
 * for the Activity given at construction, copying the varargs exceptions into an array.
 */
package com.calvalio.droid.shared.view_model

import android.app.Activity
import com.calvalio.droid.shared.util.AppUtils

class ActivityErrorReporter(private val activity: Activity) : TransitLocationViewModel.LocationStatusCallback {
    override fun run(errorCode: Int, vararg exceptions: Exception) {
        AppUtils.handleResolutionResult(activity, errorCode, arrayOf(*exceptions))
    }
}
