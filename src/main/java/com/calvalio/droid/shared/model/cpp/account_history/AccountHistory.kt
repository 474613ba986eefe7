/*
 * Sits at the top of a history tree: AccountHistory holds pages, pages hold sections, and sections
 * hold items. Each level compares its arrays by content, so two trees are equal when their values
 * match. The two tap action handles use -1 for none and are passed to FinalizeDispatcher on
 * finalization.
 */
package com.calvalio.droid.shared.model.cpp.account_history

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.util.FinalizeDispatcher

class AccountHistory(
    val serviceName: ServiceName,
    val pages: Array<AccountHistoryPage>,
    val backgroundColor: Colors,
    val foregroundColor: Colors,
    val subtitle: String?,
    tapAction: Long,
    secondaryTapAction: Long,
) {
    var tapAction = if (tapAction != -1L) tapAction else null
        private set
    var secondaryTapAction = if (secondaryTapAction != -1L) secondaryTapAction else null
        private set

    /**
     * The tap action handles are left out, so histories that differ only in their actions are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AccountHistory
        if (serviceName != other.serviceName) return false
        if (!pages.contentEquals(other.pages)) return false
        if (backgroundColor != other.backgroundColor) return false
        if (foregroundColor != other.foregroundColor) return false
        if (subtitle != other.subtitle) return false
        return true
    }

    /**
     * Dispatches each handle that is still set, then nulls it so it is not dispatched twice.
     */
    protected fun finalize() {
        try {
            tapAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
            tapAction = null
            secondaryTapAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
            secondaryTapAction = null
        } finally {
        }
    }

    /**
     * Hashes the same fields that equals compares, with a null subtitle counting as 0.
     */
    override fun hashCode(): Int {
        var result = serviceName.hashCode()
        result = 31 * result + pages.contentHashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + foregroundColor.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        return result
    }
}
