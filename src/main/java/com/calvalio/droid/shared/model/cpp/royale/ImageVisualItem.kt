/*
 * A positioned image identified by its name. Equality checks VisualItem state and imageName only,
 * so caption and style never affect equals or hashCode.
 */
package com.calvalio.droid.shared.model.cpp.royale

class ImageVisualItem(
    x: Float = 0f, y: Float = 0f, val imageName: String, val caption: String?, val style: Int
) : VisualItem(x, y) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false
		other as ImageVisualItem

		if (imageName != other.imageName) return false

		return true
	}

	override fun hashCode(): Int {
		return imageName.hashCode()
	}
}
