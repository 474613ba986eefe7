/*
 * Holds the four theme colors that are drawn for a theme preview, on top of the x and y position
 * kept by VisualItem.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Colors

class AppThemeVisualItem(
    val iconBackgroundColor: Colors,
    val iconForegroundColor: Colors,
    val accentColor: Colors,
    val foregroundColor: Colors,
    x: Float = 0f,
    y: Float = 0f,
) : VisualItem(x, y) {

    /**
     * Requires the exact same class, then the base VisualItem check, then all four colors to
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        // Delegates the base fields, presumably the position, to VisualItem.equals, so two
        // previews with the same colors at different places can still differ.
        if (!super.equals(other)) return false

        other as AppThemeVisualItem

        if (iconBackgroundColor != other.iconBackgroundColor) return false
        if (iconForegroundColor != other.iconForegroundColor) return false
        if (accentColor != other.accentColor) return false
        if (foregroundColor != other.foregroundColor) return false

        return true
    }

    /**
     * Starts from the base hash and folds in each color with the usual 31 multiplier, in the same
     * order that equals compares them.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + iconBackgroundColor.hashCode()
        result = 31 * result + iconForegroundColor.hashCode()
        result = 31 * result + accentColor.hashCode()
        result = 31 * result + foregroundColor.hashCode()
        return result
    }
}
