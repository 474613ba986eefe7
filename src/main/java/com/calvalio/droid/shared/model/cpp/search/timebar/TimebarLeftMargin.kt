/*
 * The left margin of a timebar: a width, a line type decoded from an ordinal and a line color.
 * Equality compares all three.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import java.util.Objects

class TimebarLeftMargin(val width: Int, lineType: Int, private val lineColor: Colors) {
    enum class LineType {
        NONE, DOTTED
    }

    val lineType: LineType

    init {
        // An index of -1, or one of 2 or more, gives NONE. Index 1 gives DOTTED.
        this.lineType =
            if (lineType != -1 && lineType < LineType.values().size) LineType.values()[lineType]
            else LineType.NONE
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != TimebarLeftMargin::class.java) return false
        val that = other as TimebarLeftMargin
        return (width == that.width && lineType == that.lineType && lineColor == that.lineColor)
    }

    override fun hashCode(): Int {
        // Hashes only width and lineType. Objects that are equal still hash alike, because
        // lineColor only narrows equality.
        return Objects.hash(width, lineType)
    }
}
