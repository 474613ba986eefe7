/*
 * Describes the search bar's right button; on finalization it passes its handle to
 * FinalizeDispatcher once, then clears it.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher

class SearchRightButton(val imageName: String,
                        val color: Colors,
                        handle: Long,
                        val accessibilityLabel: String,
                        accessibilityIdentifier: String) {
    /**
     * -1 means no handle, so nothing is dispatched.
     */
    var handle: Long? = if (handle != -1L) handle else null
        private set

    protected fun finalize() {
        handle?.let {
            FinalizeDispatcher.dispatchFinalize(it)
        }
        handle = null
    }
}
