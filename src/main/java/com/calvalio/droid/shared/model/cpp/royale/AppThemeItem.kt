/*
 * Holds one selectable theme option with its id, colors, accessibility text and selection state,
 * together with an optional native handle. The handle is handed to FinalizeDispatcher once when
 * the item is finalized. Equality depends only on the values shown, so it ignores the handle and
 * the accessibility text.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher

class AppThemeItem(
    val itemId: String?,
    val backgroundColor: Colors,
    val foregroundColor: Colors,
    val accessibilityDescription: String,
    nativeHandle: Long,
    val isSelected: Boolean,
) {
    /**
     * A constructor value of -1 means the native side gave no handle, and that is stored as null.
     */
    var nativeHandle: Long? = if (nativeHandle != -1L) nativeHandle else null
        private set

    protected fun finalize() {
        nativeHandle?.let { FinalizeDispatcher.dispatchFinalize(it) }
        nativeHandle = null
    }

    /**
     * Two items are equal when their itemId, both colors and isSelected all match.
     * accessibilityDescription and nativeHandle are not compared, so items that differ only in
     * those count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AppThemeItem

        if (itemId != other.itemId) return false
        if (backgroundColor != other.backgroundColor) return false
        if (foregroundColor != other.foregroundColor) return false
        if (isSelected != other.isSelected) return false

        return true
    }

    /**
     * Leaves out isSelected, which only makes some unequal items share a hash and still gives
     * equal items equal hashes.
     */
    override fun hashCode(): Int {
        var result = itemId?.hashCode() ?: 0
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + foregroundColor.hashCode()
        return result
    }
}
