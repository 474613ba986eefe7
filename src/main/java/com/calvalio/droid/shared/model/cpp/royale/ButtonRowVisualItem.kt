/*
 * Places a row of buttons at x and y. Equality and hash compare the array element by element
 * through Button's own equals and hashCode, not by array identity.
 */
package com.calvalio.droid.shared.model.cpp.royale

class ButtonRowVisualItem(x: Float = 0f, y: Float = 0f, val buttons: Array<Button>) : VisualItem(x, y) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false
		other as ButtonRowVisualItem

		if (!buttons.contentEquals(other.buttons)) return false

		return true
	}

	override fun hashCode(): Int {
		return buttons.contentHashCode()
	}
}
