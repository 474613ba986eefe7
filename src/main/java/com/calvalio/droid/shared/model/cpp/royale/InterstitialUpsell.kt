/*
 * Bundles the visual items of an upsell interstitial. It turns the -1 sentinels for expiry and
 * discount into null, a currency code into a Currency, and a slide index into an
 * InterstitialUpsellSlide. A non-null expiry is passed to FinalizeDispatcher on finalization.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.util.FinalizeDispatcher
import java.util.Currency

class InterstitialUpsell(
    val slideshowItems: Array<VisualItem>,
    val royaleHeader: VisualItem,
    val subheader: VisualItem?,
    val legalNote: VisualItem?,
    val plansButton: VisualItem,
    discount: Float,
    currency: String?,
    expiry: Long,
    currentSlide: Int,
    val accessibilityTitle: String
) {
    private var expiry: Long? = if (expiry != -1L) expiry else null
    val currentSlide: SlideshowVisualItem.Companion.InterstitialUpsellSlide
    val discount: Float? = if (discount != -1f) discount else null
    /**
     * A code that Currency.getInstance rejects yields null instead of failing construction.
     */
    val currency: Currency? = if (currency != null) try {
        Currency.getInstance(currency)
    } catch (_: Exception) {
        null
    } else null

    init {
        // currentSlide must be a valid ordinal of InterstitialUpsellSlide, so 0 selects the first
        // slide.
        this.currentSlide = SlideshowVisualItem.Companion.InterstitialUpsellSlide.values()[currentSlide]
    }

    protected fun finalize() {
        expiry?.let { FinalizeDispatcher.dispatchFinalize(it) }
        expiry = null
    }
}
