/*
 * Describes one search text field's state and look. It holds two optional handles, and each is
 * dispatched to FinalizeDispatcher and cleared when the object is finalized.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.FinalizeDispatcher

class SearchTextField(
    index: Int,
    val isEnabled: Boolean,
    val text: String,
    val placeholder: String,
    val textColor: Colors,
    backgroundColor: Colors,
    colors: Colors?,
    val icon: ImageViewModel?,
    nativeHandle: Long,
    secondaryNativeHandle: Long,
) {
    /**
     * A value of -1 means absent, and each handle is checked on its own, so one can be null while
     * the other is set.
     */
    var nativeHandle: Long? = if (nativeHandle != -1L) nativeHandle else null
        private set
    var secondaryNativeHandle: Long? = if (secondaryNativeHandle != -1L) secondaryNativeHandle else null
        private set

    protected fun finalize() {
        nativeHandle?.let {
            FinalizeDispatcher.dispatchFinalize(it)
        }
        nativeHandle = null

        secondaryNativeHandle?.let {
            FinalizeDispatcher.dispatchFinalize(it)
        }
        secondaryNativeHandle = null
    }
}
