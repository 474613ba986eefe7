/*
 * A positioned section that combines optional texts, buttons, avatars and an app theme item.
 * Equality first defers to VisualItem. It then compares the texts and the theme with equals and
 * the two arrays by content, and a null array equals only another null.
 */
package com.calvalio.droid.shared.model.cpp.royale

class FeatureSectionVisualItem(
	x: Float = 0f, y: Float = 0f,
	val title: String?,
	val subtitle: String?,
	val footnote: String?,
	val buttons: Array<Button>?,
	val avatars: Array<Avatar>?,
	val theme: AppThemeVisualItem?,
) : VisualItem(x, y) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false
		other as FeatureSectionVisualItem

		if (title != other.title) return false
		if (subtitle != other.subtitle) return false
		if (footnote != other.footnote) return false
		// Arrays are compared by content, so two sections holding distinct arrays of equal buttons
		// are equal, while a null array and an empty one are not.
		if (buttons != null) {
			if (other.buttons == null) return false
			if (!buttons.contentEquals(other.buttons)) return false
		} else if (other.buttons != null) return false
		if (avatars != null) {
			if (other.avatars == null) return false
			if (!avatars.contentEquals(other.avatars)) return false
		} else if (other.avatars != null) return false
		if (theme != other.theme) return false

		return true
	}

	override fun hashCode(): Int {
		var result = super.hashCode()
		result = 31 * result + (title?.hashCode() ?: 0)
		result = 31 * result + (subtitle?.hashCode() ?: 0)
		result = 31 * result + (footnote?.hashCode() ?: 0)
		// contentHashCode keeps the hash consistent with the content-based array comparison in
		// equals.
		result = 31 * result + (buttons?.contentHashCode() ?: 0)
		result = 31 * result + (avatars?.contentHashCode() ?: 0)
		result = 31 * result + (theme?.hashCode() ?: 0)
		return result
	}
}
