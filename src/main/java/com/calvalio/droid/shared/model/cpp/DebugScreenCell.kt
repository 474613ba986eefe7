/*
 * Describes one entry of a debug screen. Of its constructor values, only the action callback is
 * stored; the cell type index is used only once, during construction.
 */
package com.calvalio.droid.shared.model.cpp

import android.content.Context

class DebugScreenCell(
    title: String,
    subtitle: String,
    nativeIndex: Long,
    checked: Boolean = false,
    cellTypeIndex: Int = DebugCellType.BUTTON.ordinal,
    childOptions: Array<DebugScreenCell> = arrayOf(),
    private val nativeAction: (Context) -> Unit = {},
) {
    // DebugCellType.values() is indexed directly, so an index outside its range throws and the
    // cell is never built.
    init {
        // The cell type is resolved from its index but not kept
        val cellType = DebugCellType.values()[cellTypeIndex]
    }

    // Lets callers leave out the action. It forwards every argument to the primary constructor and
    // passes a lambda that does nothing.
    constructor(
        title: String,
        subtitle: String,
        nativeIndex: Long,
        checked: Boolean = false,
        cellTypeIndex: Int = DebugCellType.BUTTON.ordinal,
        childOptions: Array<DebugScreenCell>,
    ) : this(title, subtitle, nativeIndex, checked, cellTypeIndex, childOptions, {})
}
