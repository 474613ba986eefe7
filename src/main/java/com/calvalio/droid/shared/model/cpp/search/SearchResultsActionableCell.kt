/*
 * Extends a result cell with an actionable image, accessibility text and three handle values. On
 * finalization it passes those handles to FinalizeDispatcher, then hands off to the parent's
 * cleanup of sortKey.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.FinalizeDispatcher

open class SearchResultsActionableCell(
    val actionableImage: ActionableImage?,
    handle: Long,
    firstValue: Long,
    image: ImageViewModel?,
    title: String?,
    subtitle: String?,
    cellType: Int,
    sortKey: Long,
    secondValue: Long,
    val accessibilityIdentifier: String?,
    val accessibilityLabel: String
) : SearchResultsCell(image, title, subtitle, cellType, sortKey) {
    /**
     * handle uses 0 as its empty value, unlike firstValue and secondValue, which turn -1 into
     * null.
     */
    var handle: Long = handle
        private set

    var firstValue: Long? = if (firstValue != -1L) firstValue else null
        private set

    var secondValue: Long? = if (secondValue != -1L) secondValue else null
        private set

    /**
     * The parent checks come first, so a cell that holds a sortKey never equals another cell; the
     * handles and accessibilityIdentifier are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SearchResultsActionableCell

        if (actionableImage != other.actionableImage) return false
        if (accessibilityLabel != other.accessibilityLabel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (actionableImage?.hashCode() ?: 0)
        return result
    }

    /**
     * The finally block makes sure the parent still dispatches sortKey if one of these calls
     * throws. Each field is cleared after it is dispatched, so a repeated call sends nothing.
     */
    protected override fun finalize() {
        try {
            if (handle != 0L) {
                FinalizeDispatcher.dispatchFinalize(handle)
                handle = 0L
            }
            firstValue?.let {
                FinalizeDispatcher.dispatchFinalize(it)
            }
            firstValue = null
            secondValue?.let {
                FinalizeDispatcher.dispatchFinalize(it)
            }
            secondValue = null
        } finally {
            super.finalize()
        }
    }
}
