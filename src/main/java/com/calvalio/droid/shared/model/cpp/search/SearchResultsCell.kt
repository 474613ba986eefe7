/*
 * Base model for one row of search results. It maps a type index to CellType, keeps an optional
 * sortKey and dispatches that key on finalization, and subclasses build their equality and hash on
 * top of it.
 */
package com.calvalio.droid.shared.model.cpp.search

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.FinalizeDispatcher

open class SearchResultsCell(
    val image: ImageViewModel?,
    val title: String?,
    val subtitle: String?,
    cellTypeIndex: Int,
    sortKey: Long
) {
    enum class CellType {
        OfflineBanner,
        SectionMessage,
        GeneralMessage,
        SearchActionable,
        SearchActionableCard
    }

    /**
     * cellTypeIndex must lie in 0..4, and 3 gives SearchActionable; any other value throws
     * ArrayIndexOutOfBoundsException during construction.
     */
    val cellType = CellType.values()[cellTypeIndex]
    /**
     * -1 means no key and becomes null.
     */
    var sortKey: Long? = if (sortKey != -1L) sortKey else null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchResultsCell

        // A cell that still holds a native handle never equals another cell
        if (sortKey != null || other.sortKey != null) return false
        if (image != other.image) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (cellType != other.cellType) return false

        return true
    }

    /**
     * sortKey is left out of the hash, which fits equals because two separate cells are only equal
     * when both keys are null.
     */
    override fun hashCode(): Int {
        var result = image?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + cellType.hashCode()
        return result
    }

    protected open fun finalize() {
        sortKey?.let {
            FinalizeDispatcher.dispatchFinalize(it)
        }
        sortKey = null
    }
}
