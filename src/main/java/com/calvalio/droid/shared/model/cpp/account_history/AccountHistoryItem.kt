/*
 * Describes one history entry with an icon, texts, a price and an optional tap action handle that
 * is passed to FinalizeDispatcher on finalization. Equality and hashing cover the icon and the
 * four strings, but not the handle.
 */
package com.calvalio.droid.shared.model.cpp.account_history

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.FinalizeDispatcher

class AccountHistoryItem(
    val icon: ImageViewModel,
    val title: String,
    val subtitle: String,
    val price: String,
    val accessibilityLabel: String,
    tapAction: Long,
) {
    /**
     * -1 from the caller means no action and is stored as null.
     */
    var tapAction = if (tapAction != -1L) tapAction else null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AccountHistoryItem
        if (icon != other.icon) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (price != other.price) return false
        if (accessibilityLabel != other.accessibilityLabel) return false
        return true
    }

    /**
     * Dispatches the handle only if it is set, then clears it.
     */
    protected fun finalize() {
        try {
            tapAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
            tapAction = null
        } finally {
        }
    }

    /**
     * Combines the fields in the order equals checks them, multiplying by 31 at each step.
     */
    override fun hashCode(): Int {
        var result = icon.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + price.hashCode()
        result = 31 * result + accessibilityLabel.hashCode()
        return result
    }
}
