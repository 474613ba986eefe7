/*
 * A visual item with no state of its own, equal to another only when both are exactly this class
 * and superclass equality holds.
 */
package com.calvalio.droid.shared.model.cpp.royale

class SeparatorVisualItem(x: Float = 0f, y: Float = 0f) : VisualItem(x, y) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false
        other as SeparatorVisualItem
        return true
    }
}
