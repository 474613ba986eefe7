/*
 * Holds one app theme as it arrives from native code: its icon, accent, foreground, background and
 * spinning-rays colors, the named icon and color sections that offer choices, and an optional
 * banner. A native handle sent with the data is kept until the object is garbage collected and
 * then passed to FinalizeDispatcher.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher

class AppTheme(
    iconName: String,
    val iconBackgroundColor: Colors,
    val iconForegroundColor: Colors,
    val accentColor: Colors,
    val foregroundColor: Colors,
    val backgroundColor: Colors,
    val spinningRaysColor: Colors,
    val appIconSectionName: String,
    val appIconSections: Array<AppThemeSection>,
    val appColorSectionName: String,
    val appColorSections: Array<AppThemeSection>,
    val banner: Banner?,
    nativeHandle: Long,
) {
    /**
     * -1 marks "no native handle", so it is stored as null and finalize has nothing to pass on.
     */
    var nativeHandle: Long? = if (nativeHandle != -1L) nativeHandle else null
        private set

    protected fun finalize() {
        // The handle is cleared after dispatch, so a second finalize call cannot pass the same
        // handle on twice.
        nativeHandle?.let { FinalizeDispatcher.dispatchFinalize(it) }
        nativeHandle = null
    }
}
