/*
 * Wraps a single Button placed at x and y. Equal items need equal VisualItem state and an equal
 * button, and the hash comes from the button alone.
 */
package com.calvalio.droid.shared.model.cpp.royale

class ButtonVisualItem(
	x: Float = 0f, y: Float = 0f, val button: Button
) : VisualItem(x, y) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false
		other as ButtonVisualItem

		if (button != other.button) return false

		return true
	}

	override fun hashCode(): Int {
		return button.hashCode()
	}
}
