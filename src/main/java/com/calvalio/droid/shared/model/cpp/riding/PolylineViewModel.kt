/*
 * Describes the style of one route line: color, outline, width, opacity, stroke offset and an
 * optional shield. The constructor folds the six shield parameters into a single ShieldViewModel
 * or null. Value equality and hashing cover every stored field, with the shield compared through
 * its own equals.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors

class PolylineViewModel(
        private val routeId: Int,
        private val label: String?,
        private val color: Colors,
        private val outlineColor: Colors?,
        private val width: Float,
        private val opacity: Float,
        private val strokeOffset: Float,
        shieldColor1: Colors?,
        shieldColor2: Colors?,
        shieldText1: String?,
        shieldText2: String?,
        shieldText3: String?,
        shieldText4: String?) {
    private val shield: ShieldViewModel?

    init {
        // A shield is built only when at least one shield color is given; shield texts passed
        // without any color are dropped.
        shield = if (shieldColor1 == null && shieldColor2 == null) {
            null
        } else {
            ShieldViewModel(shieldColor1, shieldColor2, shieldText1, shieldText2, shieldText3, shieldText4)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PolylineViewModel

        if (routeId != other.routeId) return false
        if (label != other.label) return false
        if (color != other.color) return false
        if (outlineColor != other.outlineColor) return false
        if (width != other.width) return false
        if (opacity != other.opacity) return false
        if (strokeOffset != other.strokeOffset) return false
        if (shield != other.shield) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, using the 31-multiplier pattern and
        // counting null as 0, so equal instances always hash equally.
        var result = routeId
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + color.hashCode()
        result = 31 * result + (outlineColor?.hashCode() ?: 0)
        result = 31 * result + width.hashCode()
        result = 31 * result + opacity.hashCode()
        result = 31 * result + strokeOffset.hashCode()
        result = 31 * result + (shield?.hashCode() ?: 0)
        return result
    }
}
