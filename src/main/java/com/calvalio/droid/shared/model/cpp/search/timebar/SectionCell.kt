/*
 * A trip planner cell for a section header, with a title and a title color. Time, position,
 * loading state and separator state go to TripPlannerCell.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors

class SectionCell(
    time: Long, position: Int, loadingState: Int, separatorState: Int,
    val title: String,
    val titleColor: Colors
) : TripPlannerCell(time, position, loadingState, separatorState) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != SectionCell::class.java) return false
        val that = other as SectionCell
        // Time is not compared. Cells are equal when position, both states, title and title color
        // all match.
        return (loadingState == that.loadingState
                && separatorState == that.separatorState && position == that.position && title == that.title && titleColor == that.titleColor)
    }

    override fun hashCode(): Int {
        var result = titleColor.hashCode()
        result = result * 31 + loadingState.ordinal
        result = result * 31 + separatorState.ordinal
        result = result * 31 + position
        result = result * 31 + titleColor.hashCode()
        return result
    }
}
