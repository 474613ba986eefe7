/*
 * Holds the color scheme of an avatar picker, its list of avatars in those colors, a position and
 * an optional banner. Any native handle is released through FinalizeDispatcher when the object is
 * finalized.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher

class AvatarPickerColors(
    val banner: Banner?,
    nativeHandle: Long,
    val position: Int,
    val coloredAvatars: Array<Avatar>,
    val backgroundColor: Colors,
    val filterTextFieldBackgroundColor: Colors,
    val accentColor: Colors,
) {
    /**
     * A value of -1 means there is no handle to release.
     */
    var nativeHandle: Long? = if (nativeHandle != -1L) nativeHandle else null
        private set

    protected fun finalize() {
        nativeHandle?.let { FinalizeDispatcher.dispatchFinalize(it) }
        nativeHandle = null
    }
}
