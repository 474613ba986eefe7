/*
 * A positioned text item whose heading level and alignment arrive as enum indexes and are resolved
 * once, at construction.
 */
package com.calvalio.droid.shared.model.cpp.royale

class TextVisualItem(
    x: Float = 0f,
    y: Float = 0f,
    levelIndex: Int,
    alignmentIndex: Int,
    val text: String
) : VisualItem(x, y) {

    enum class Level {
        H1,
        H2,
        H3,
        H4,
        H5,
        BODY
    }

    enum class Alignment {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * An index of -1, or one past the end, picks the default. For level, 2 gives H3 and both 6 and
     * -1 give BODY. For alignment, 1 gives CENTER and 3 gives LEFT.
     */
    val level = if (levelIndex != -1 && levelIndex < Level.values().size) Level.values()[levelIndex] else Level.BODY
    val alignment = if (alignmentIndex != -1 && alignmentIndex < Alignment.values().size) Alignment.values()[alignmentIndex] else Alignment.LEFT

    override fun hashCode(): Int {
        // Hashing by text alone matches equals, which also requires equal text.
        return text.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        val that = other as TextVisualItem
        if (text != that.text) return false
        return true
    }
}
