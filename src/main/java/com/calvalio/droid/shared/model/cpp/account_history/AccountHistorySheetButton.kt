/*
 * Describes a sheet button whose style comes from an index into Style and whose tap action handle,
 * -1 for none, is passed to FinalizeDispatcher on finalization.
 */
package com.calvalio.droid.shared.model.cpp.account_history

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.FinalizeDispatcher

class AccountHistorySheetButton(
    val title: String?,
    val backgroundColor: Colors,
    val textColor: Colors,
    styleIndex: Int,
    val enabled: Boolean,
    tapAction: Long,
) {
    /**
     * The index must be 0 to 3, e.g. 2 gives Pill; any other value throws.
     */
    val style: Style = Style.values()[styleIndex]
    var tapAction = if (tapAction != -1L) tapAction else null
        private set

    protected fun finalize() {
        try {
            tapAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
            tapAction = null
        } finally {
        }
    }

    enum class Style {
        Rectangle,
        Outline,
        Pill,
        Link
    }
}
