/*
 * Places a Banner at x and y as a visual item. Two items are equal when their VisualItem state and
 * their banners are equal, but the hash comes from the banner alone.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Banner

class BannerVisualItem(
    x: Float = 0f, y: Float = 0f, val banner: Banner
) : VisualItem(x, y) {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		if (!super.equals(other)) return false
		other as BannerVisualItem

		if (banner != other.banner) return false

		return true
	}

	override fun hashCode(): Int {
		return banner.hashCode()
	}
}
