/*
 * A positioned visual item holding an optional spinner message; two spinners are equal when their
 * class, x, y and message match, and a null message hashes as 0.
 */
package com.calvalio.droid.shared.model.cpp.royale

class SpinnerVisualItem(
    x: Float = 0f,
    y: Float = 0f,
    val message: String?
) : VisualItem(x, y) {

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        val that = other as SpinnerVisualItem
        if (message != that.message) return false
        return true
    }
}
