/*
 * A positioned visual item for one slideshow slide, carrying a key, title and body plus an
 * optional native handle that is handed to FinalizeDispatcher when the object is finalized. The
 * key is mapped once, at construction, to an InterstitialUpsellSlide. Equality and hashing combine
 * the base class-and-position check with the three strings and leave the handle out.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.util.FinalizeDispatcher

class SlideshowVisualItem(
    val slideKey: String?,
    val title: String?,
    val body: String?,
    nativeHandleValue: Long,
    x: Float = 0f,
    y: Float = 0f
) : VisualItem(x, y) {

    companion object {
        enum class InterstitialUpsellSlide {
            Nearby,
            Schedule,
            Avatar,
            Themes,
            Friends,
            Icons,
            Love
        }
    }

    /**
     * A value of -1 means there is no handle and becomes null; the setter is private, so only
     * finalize can clear it.
     */
    var nativeHandle: Long? = if (nativeHandleValue != -1L) nativeHandleValue else null
        private set
    /**
     * Any key not listed here, including null, falls back to Love.
     */
    val upsellSlide = when(slideKey) {
        "interstitial_upsell_avatar" -> InterstitialUpsellSlide.Avatar
        "interstitial_upsell_nearby" -> InterstitialUpsellSlide.Nearby
        "interstitial_upsell_themes" -> InterstitialUpsellSlide.Themes
        "interstitial_upsell_icons" -> InterstitialUpsellSlide.Icons
        "interstitial_upsell_schedule" -> InterstitialUpsellSlide.Schedule
        "interstitial_upsell_friends" -> InterstitialUpsellSlide.Friends
        else -> InterstitialUpsellSlide.Love
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (slideKey?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as SlideshowVisualItem

        if (slideKey != other.slideKey) return false
        if (title != other.title) return false
        if (body != other.body) return false

        return true
    }

    /**
     * The handle is cleared after dispatching, so a repeated call dispatches nothing.
     */
    protected fun finalize() {
        nativeHandle?.let(FinalizeDispatcher::dispatchFinalize)
        nativeHandle = null
    }
}
