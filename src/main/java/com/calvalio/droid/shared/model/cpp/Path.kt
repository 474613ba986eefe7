/*
 * Describes a drawn line's color, stroke width and cap style; equality and hashing use only color
 * and width.
 */
package com.calvalio.droid.shared.model.cpp

class Path(val color: Colors, val strokeWidth: Int, capTypeIndex: Int) {
    /**
     * capTypeIndex must be 0 (ROUND) or 1 (SQUARE); any other value throws when indexing.
     */
    val capType: CapType = CapType.values()[capTypeIndex]

    enum class CapType {
        ROUND,
        SQUARE
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (javaClass != obj?.javaClass) return false
        val other = obj as Path?
        if (color != other!!.color) return false
        return strokeWidth == other!!.strokeWidth
    }

    override fun hashCode(): Int {
        val prime = 31
        var result = 0
        result = prime * result + color.hashCode()
        result = prime * result + strokeWidth
        return result
    }
}
