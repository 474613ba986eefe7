/*
 * Turns raw constructor values for one timebar cell into typed state: integer codes pick
 * LoadingState and SeparatorState entries by ordinal, and a time of -1 becomes null. On
 * finalization any remaining time is passed to FinalizeDispatcher, then cleared.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.util.FinalizeDispatcher

open class TripPlannerCell(time: Long, val position: Int, loadingState: Int, separatorState: Int) {
    /**
     * Index 0 gives DISABLED and 1 gives ENABLED; -1 or any index at or past the entry count, such
     * as 2, falls back to DISABLED.
     */
    val loadingState: LoadingState = if (loadingState != -1 && loadingState < LoadingState.values().size) LoadingState.values()[loadingState] else LoadingState.DISABLED
    /**
     * Same rule: 1 gives VISIBLE, while -1 or 2 gives HIDDEN.
     */
    val separatorState: SeparatorState = if (separatorState != -1 && separatorState < SeparatorState.values().size) SeparatorState.values()[separatorState] else SeparatorState.HIDDEN
    var time: Long? = if (time != -1L) time else null
        private set

    protected fun finalize() {
        try {
            time?.let { FinalizeDispatcher.dispatchFinalize(it) }
            time = null
        } finally {
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int = javaClass.hashCode()

    enum class LoadingState {
        DISABLED,
        ENABLED
    }

    enum class SeparatorState {
        HIDDEN,
        VISIBLE
    }
}
