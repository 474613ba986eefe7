/*
 * Describes one timebar: a display type decoded from an ordinal, an array of legs, an optional
 * left margin, an offset, a scale, an optional color and an animated flag. hasAnimatedLegs scans
 * the legs for any animation type other than NONE. equals and hashCode cover the display type,
 * margin, offset, scale, color and the legs by content; animated is in neither.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import java.util.Arrays
import java.util.Objects

class Timebar(
    displayTypeIndex: Int, val legs: Array<TimebarLeg>,
    val leftMargin: TimebarLeftMargin?, val offset: Int, val scale: Double, val color: Colors?,
    val animated: Boolean
) {
    enum class DisplayType {
        DETAILED, THIN, GO
    }

    val displayType: DisplayType

    init {
        // An index of -1, or one at or past the three DisplayType constants, falls back to THIN.
        // For example, 0 gives DETAILED and 7 gives THIN.
        displayType = if (displayTypeIndex != -1 && displayTypeIndex < DisplayType.values().size) {
            DisplayType.values()[displayTypeIndex]
        } else {
            DisplayType.THIN
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != Timebar::class.java) return false
        val timebar = other as Timebar
        return (displayType == timebar.displayType
                && leftMargin == timebar.leftMargin && offset == timebar.offset && scale == timebar.scale && color == timebar.color && Arrays.equals(
            legs, timebar.legs
        ))
    }

    fun hasAnimatedLegs(): Boolean {
        // Returns true if at least one leg's animationType is not NONE. An empty legs array gives
        // false.
        return legs.filter { elem -> elem.animationType != TimebarLeg.AnimationType.NONE }.isNotEmpty()
    }

    override fun hashCode(): Int {
        var result = Objects.hash(displayType, leftMargin, offset, scale, color)
        result = 31 * result + Arrays.hashCode(legs)
        return result
    }
}
