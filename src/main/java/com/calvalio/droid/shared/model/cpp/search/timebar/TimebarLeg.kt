/*
 * One leg of a timebar, with a duration, an animation type decoded from an ordinal, an array of
 * optional sections and optional tags.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import java.util.Arrays
import java.util.Objects

open class TimebarLeg(
    duration: Double,
    animationType: Int,
    val sections: Array<TimebarLegSection?>,
    val tags: TimebarTags?
) {
    enum class AnimationType {
        NONE, INSERT, DELETE, UPDATE
    }

    val duration: Double
    val animationType: AnimationType

    init {
        this.duration = duration
        // There is no range check. The ordinal must be 0 to 3, or values()[animationType] throws
        // during construction.
        this.animationType = AnimationType.values()[animationType]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Runtime classes must match, so an instance of a subclass only equals the same subclass.
        // Only duration and the section contents decide equality; animationType and tags do not.
        if (other == null || this.javaClass != other.javaClass) return false
        val timebarLeg = other as TimebarLeg
        return (duration == timebarLeg.duration && Arrays.equals(
            sections,
            timebarLeg.sections
        ))
    }

    override fun hashCode(): Int {
        // Combines the content hash of sections with duration, the same fields that equals uses.
        return Objects.hash(Arrays.hashCode(sections), duration)
    }
}
