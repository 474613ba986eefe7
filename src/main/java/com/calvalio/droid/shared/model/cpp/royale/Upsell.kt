/*
 * Bundles the visual items of one upsell screen with its visibility and dismiss flags. It also
 * holds an optional native handle, which is released through FinalizeDispatcher on finalization.
 */
package com.calvalio.droid.shared.model.cpp.royale

import androidx.annotation.Keep
import com.calvalio.droid.shared.util.FinalizeDispatcher

@Keep
class Upsell(
    val visualItem: Array<VisualItem>,
    val visible: Boolean,
    val dismissable: Boolean,
    nativeHandleValue: Long
) {
    @Suppress("RedundantVisibilityModifier", "unused")
    private var nativeHandle: Long? = if (nativeHandleValue != -1L) nativeHandleValue else null

    protected fun finalize() {
        nativeHandle?.let(FinalizeDispatcher::dispatchFinalize)
        nativeHandle = null
    }
}
