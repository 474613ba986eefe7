/*
 * Renders one subscription product as a tappable card built on a ConstraintLayout. The init block
 * inflates the layout and keeps a reference to the stroke layer inside the button background. bind
 * then sets the texts, accessibility description, click handler, banner and trial styling, and
 * starts the scale animation. bind must run before anything reads the lateinit product. Trial
 * products get full scale, a gold stroke and elevation, while others shrink and lose both.
 */
package com.calvalio.droid.shared.ui

import android.animation.AnimatorSet
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.SubscriptionProduct
import com.calvalio.droid.shared.util.ViewAnimations
import java.text.NumberFormat
import java.util.Currency
import views.ViewClickUtils

class SubscriptionProductButton(context: Context) : ConstraintLayout(context) {
    private lateinit var product: SubscriptionProduct
    private lateinit var strokeDrawable: GradientDrawable

    init {
        inflate(context, R.layout.upsell_product_button, this)
        clipChildren = false
        clipToPadding = false
        val upsellButton = findViewById<View>(R.id.upsellButtonLayout)
        // The background must be a LayerDrawable whose first layer is itself a LayerDrawable
        // holding a layer with id stroke, or these casts throw.
        val layers = upsellButton.background as LayerDrawable
        val trialBackgroundLayers: LayerDrawable = layers.getDrawable(0) as LayerDrawable
        strokeDrawable =
            trialBackgroundLayers.findDrawableByLayerId(R.id.stroke).mutate() as GradientDrawable
    }

    /**
     * Reads the lateinit product, so it is only safe to call after bind has assigned it.
     */
    private fun animateScale() {
        // A non-trial product scales the card to 88 percent, so the trial card stands out.
        val scale = if (product.trial) 1.0f else 0.88f
        val upsellCard = findViewById<ConstraintLayout>(R.id.upsellCardLayout)
        val scaleAnimators = ViewAnimations.createScaleAnimators(upsellCard, scale)
        val set = AnimatorSet()
        set.playTogether(scaleAnimators)
        set.start()
    }

    fun bind(product: SubscriptionProduct, listener: OnProductClickListener?) {
        this.product = product
        val monthlyPrice = product.price
        val title = product.name
        findViewById<TextView>(R.id.productTitleText).text = title
        findViewById<TextView>(R.id.monthlyPriceText).text = monthlyPrice
        // The formatter uses the default locale with at most two fraction digits, so an amount of
        // 9.999 prints as 10.00 in the chosen currency.
        val currencyFormatter = NumberFormat.getCurrencyInstance()
        currencyFormatter.maximumFractionDigits = 2
        try {
            // Currency.getInstance throws on an unknown or null code, and the catch absorbs that.
            currencyFormatter.currency = Currency.getInstance(product.currencyCode)
        } catch (ignored: Exception) {
            // An unknown currency code keeps the locale's default currency
        }

        val priceAmount = product.priceAmount
        if (priceAmount != null) {
            val annualPrice = currencyFormatter.format(priceAmount.toFloat())
            findViewById<TextView>(R.id.priceAmountText).visibility = VISIBLE
            findViewById<TextView>(R.id.priceAmountText).text = context.getString(R.string.upsell_subscription_product_monthly_price, annualPrice)
            // A null sku adds an empty string here rather than the text null.
            contentDescription = "$title $annualPrice ${product.sku ?: ""}"
        } else {
            findViewById<TextView>(R.id.priceAmountText).visibility = GONE
            contentDescription = "$title $monthlyPrice"
        }

        val upsellButton = findViewById<View>(R.id.upsellButtonLayout)
        // Each bind replaces the click handler, so the card always reports the product from the
        // latest bind.
        ViewClickUtils.setOnClick(upsellButton) {
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            listener?.onProductClick(product)
        }
        animateScale()
        // INVISIBLE rather than GONE keeps the banner's space, so cards with and without a banner
        // keep the same layout.
        findViewById<TextView>(R.id.bannerText).visibility = if (product.sku.isNullOrEmpty()) INVISIBLE else VISIBLE
        if (product.sku != null) {
            findViewById<TextView>(R.id.bannerText).text = product.sku
        }
        val bannerTextColor = if (product.trial) ContextCompat.getColor(context, R.color.raw_darkChocolateGreen) else ContextCompat.getColor(context, R.color.white)
        findViewById<TextView>(R.id.bannerText).setTextColor(bannerTextColor)
        val bannerColor: ColorStateList? = if (product.trial) ContextCompat.getColorStateList(context, R.color.whiteGold) else ContextCompat.getColorStateList(context, R.color.royale_trial_button)
        findViewById<TextView>(R.id.bannerText).backgroundTintList = bannerColor
        val strokeColor = ContextCompat.getColor(context, if (product.trial) R.color.whiteGold else R.color.transparent)
        // The stroke width is set for every product, and a non-trial product gets a transparent
        // color so no stroke shows.
        strokeDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.half_material_margin), strokeColor)
        upsellButton.elevation = if (product.trial) upsellButton.resources.getDimension(R.dimen.elevation_option_over_body) else 0f
    }

    /**
     * As a fun interface it can be passed as a lambda.
     */
    fun interface OnProductClickListener {
        fun onProductClick(product: SubscriptionProduct)
    }
}
