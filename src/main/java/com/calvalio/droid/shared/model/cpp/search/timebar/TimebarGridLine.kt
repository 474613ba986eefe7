/*
 * One grid line of a timebar, with a title, a title color, a line color and a position. Its style
 * ordinal is resolved in the initializer.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors

class TimebarGridLine(
    val title: String,
    val titleColor: Colors,
    style: Int,
    val color: Colors,
    val position: Double
) {
    enum class TimebarLineStyle {
        LIGHT, STRONG
    }

    init {
        // The resolved style is not kept
        val lineStyle =
            if (style != -1 && style < TimebarLineStyle.values().size) {
                TimebarLineStyle.values()[style]
            } else TimebarLineStyle.LIGHT
    }
}
