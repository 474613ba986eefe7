/*
 * Holds one timebar search result: the cells, an optional grid, time bounds, first and last
 * departures, the selected time, a ratio and a realtime flag. Each Long argument equal to -1 is
 * stored as null, so callers read null as absent. Equality and hash code depend only on the cell
 * array, compared element by element through each cell's own equals. On finalization each non-null
 * time is passed to FinalizeDispatcher and then set to null.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.util.FinalizeDispatcher

class TripPlannerResults(
    val tripPlannerCells: Array<TripPlannerCell>,
    val grid: TimebarGrid?,
    startTime: Long,
    endTime: Long,
    firstDeparture: Long,
    val timeSettingsButton: String,
    lastDeparture: Long,
    selectedTime: Long,
    val ratio: Double,
    val useRealtime: Boolean
) {
    /**
     * Private, unlike the other times, so after construction only finalize reads it.
     */
    private var startTime: Long? = if (startTime != -1L) startTime else null
    var endTime: Long? = if (endTime != -1L) endTime else null
        private set
    var firstDeparture: Long? = if (firstDeparture != -1L) firstDeparture else null
        private set
    var lastDeparture: Long? = if (lastDeparture != -1L) lastDeparture else null
        private set
    var selectedTime: Long? = if (selectedTime != -1L) selectedTime else null
        private set

    protected fun finalize() {
        try {
            startTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
            this.startTime = null
            endTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
            this.endTime = null
            firstDeparture?.let { FinalizeDispatcher.dispatchFinalize(it) }
            this.firstDeparture = null
            selectedTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
            this.selectedTime = null
            lastDeparture?.let { FinalizeDispatcher.dispatchFinalize(it) }
            this.lastDeparture = null
        } finally {
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as TripPlannerResults
        // Grid, times, ratio, button text and realtime flag are not compared, so two results with
        // equal cells are equal.
        return tripPlannerCells.contentEquals(that.tripPlannerCells)
    }

    override fun hashCode(): Int = tripPlannerCells.contentHashCode()

    // True when every cell's loading state is ENABLED (or there are no cells).
    val isAllDisabled: Boolean
        get() {
            val loadingStates = tripPlannerCells.map {
                it.loadingState
            }.toTypedArray()
            return loadingStates.all {
                it == TripPlannerCell.LoadingState.ENABLED
            }
        }
}
