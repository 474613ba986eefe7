/*
 * One section of a timebar leg, with an index, a color, optional start and end images, a weight
 * and a style decoded from an ordinal. The class is open and compares runtime classes in equals,
 * so TimebarServiceLegSection can reuse equals and hashCode through super.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import java.util.Objects

open class TimebarLegSection(
    val index: Int,
    val color: Colors,
    val startImage: ImageViewModel?,
    val endImage: ImageViewModel?,
    val weight: Double,
    styleIndex: Int
) {
    enum class LegStyle {
        DEFAULT, LEG_SECTION_START, LEG_SECTION_MIDDLE, LEG_SECTION_END
    }

    val style: LegStyle

    init {
        // styleIndex must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException here.
        this.style = LegStyle.values()[styleIndex]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass instead of using is keeps equality symmetric between a base section
        // and a subclass section.
        if (other == null || this.javaClass != other.javaClass) return false
        val that = other as TimebarLegSection
        return (index == that.index
                && color == that.color && startImage == that.startImage && endImage == that.endImage && weight == that.weight && style == that.style)
    }

    override fun hashCode(): Int {
        return Objects.hash(
            index,
            color,
            startImage,
            endImage,
            weight,
            style
        )
    }
}
