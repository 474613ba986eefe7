package com.belsavik.justride.sdk.ui.base

import android.app.Activity
import android.view.WindowManager
import java.lang.ref.WeakReference

/**
 * Keeps an activity's window secure (no screenshots or recordings) while at least one caller has
 * asked for protection and not yet stopped.
 */
internal class ScreenCapturePreventionUtility(private val activity: WeakReference<Activity>) {
    private var protectionCount = 0

    fun startProtection() {
        protectionCount++
        if (protectionCount == 1) {
            activity.get()?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun stopProtection() {
        if (protectionCount == 0) return
        protectionCount--
        if (protectionCount == 0) {
            activity.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun isNotPreventingScreenCapture(): Boolean = protectionCount == 0
}
