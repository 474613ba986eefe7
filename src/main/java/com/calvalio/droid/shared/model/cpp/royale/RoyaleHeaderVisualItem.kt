/*
 * A visual item that carries a spinning-rays color. Two items are equal only when they have the
 * same runtime class, pass superclass equality and have an equal color, and hashCode adds the
 * color's hash to the superclass hash.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Colors

class RoyaleHeaderVisualItem(x: Float = 0f, y: Float = 0f, val spinningRaysColor: Colors) : VisualItem(x, y) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false
        other as RoyaleHeaderVisualItem

        if (spinningRaysColor != other.spinningRaysColor) return false

        return true
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + spinningRaysColor.hashCode()
    }
}
