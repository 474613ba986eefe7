package com.belsavik.justride.sdk.ui.base

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Simple wrapper around [ScreenCapturePreventionUtility].
 * [ScreenCapturePreventionUtility] is responsible for updating WindowManager.LayoutParams.
 */
internal class ScreenCapturePreventer {
    private val activityMap = WeakHashMap<Activity, ScreenCapturePreventionUtility>()

    /**
     * CAUTION.
     * This is not completely elegant.
     * The [ScreenCapturePreventionUtility] requires a weak reference to the activity to set WindowManager.LayoutParams.
     * flags.
     * this [activityMap] holds a weak reference as well. Objects in the weak reference set may be removed when no
     * strong reference to the object exists.
     *
     * This means that you need to make sure that [activity] has not been null'ed by the time you are done calling methods
     * on this class.
     */
    fun startProtection(activity: Activity) {
        synchronized(this) {
            // Both methods lock on this object, so the check-then-insert here and the
            // stop-then-remove below never interleave.
            if (!activityMap.containsKey(activity)) {
                activityMap[activity] = ScreenCapturePreventionUtility(WeakReference(activity))
            }
            // Starting again on a known activity reuses its utility, so that utility's own state
            // decides when protection really ends.
            activityMap[activity]?.startProtection()
        }
    }

    fun stopProtection(activity: Activity) {
        synchronized(this) {
            val capturePreventionUtility = activityMap[activity]
            capturePreventionUtility?.stopProtection()
            // The entry is dropped only once the utility reports capture is no longer prevented.
            // An unknown activity leaves the map unchanged.
            if (capturePreventionUtility?.isNotPreventingScreenCapture() == true) {
                activityMap.remove(activity)
            }
        }
    }
}
