/*
 * A positioned visual item wrapping one SwitchItem; equality needs the same class, position and
 * SwitchItem.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.SwitchItem

class SwitchVisualItem(
    x: Float = 0f,
    y: Float = 0f,
    val switchItem: SwitchItem
) : VisualItem(x, y) {

    override fun hashCode(): Int {
        // Hashes the SwitchItem alone, which still agrees with equals because equal items always
        // have equal SwitchItems.
        return switchItem.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        val that = other as SwitchVisualItem
        if (switchItem != that.switchItem) return false
        return true
    }
}
