/*
 * Wraps an image with optional text and an action id; equality and hash rest on the image alone,
 * and finalization passes the id to FinalizeDispatcher once.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.FinalizeDispatcher

class ActionableImage(val image: ImageViewModel, actionId: Long, val text: String?) {
    /**
     * -1 stands for no action, so ActionableImage(img, -1L, null).actionId is null and nothing is
     * dispatched.
     */
    var actionId: Long? = if (actionId != -1L) actionId else null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActionableImage

        if (image != other.image) return false

        return true
    }

    override fun hashCode(): Int {
        return image.hashCode()
    }

    protected fun finalize() {
        actionId?.let {
            FinalizeDispatcher.dispatchFinalize(it)
        }
        actionId = null
    }
}
