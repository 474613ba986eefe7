/*
 * Applies a fixed discount to a product's price bounds and fills the currency amount into promo
 * text. A null currency or a non-positive discount turns both into no output: null for the price,
 * and an empty string for the text.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.NumberFormatUtility
import math.MathUtils
import java.util.Currency

class RidesharePromotion internal constructor(
    private val discountAmount: Double,
    private val promoText: String,
    private val currency: Currency?
) {
    fun formatDiscountedPrice(lowerBound: Double, upperBound: Double): String? {
        // With a discount of 5, bounds 20 and 30 give a range of 15 to 25. Bounds 4 and 10 give 5.
        // If both bounds are at most the discount, the result is zero.
        return if (currency == null || discountAmount <= 0) {
            null
        } else if (lowerBound - discountAmount > 0 && upperBound - discountAmount > 0
            && MathUtils.integerPart(lowerBound) != MathUtils.integerPart(upperBound)
        ) {
            NumberFormatUtility.formatPriceRangeWhole(
                lowerBound - discountAmount,
                upperBound - discountAmount,
                currency
            )
        } else if (lowerBound - discountAmount > 0) {
            NumberFormatUtility.formatCurrencyWholeFor(
                lowerBound - discountAmount, currency
            )
        } else if (upperBound - discountAmount > 0) {
            NumberFormatUtility.formatCurrencyWholeFor(
                upperBound - discountAmount,
                currency
            )
        } else {
            NumberFormatUtility.formatCurrencyWholeFor(0.0, currency)
        }
    }

    fun buildPromoText(): String {
        // Replaces each "<value>" in the text with the formatted discount amount.
        return if (discountAmount <= 0 || promoText.length <= 0 || currency == null) "" else promoText.replace(
            "<value>",
            NumberFormatUtility.formatCurrencyWholeFor(discountAmount, currency)
        )
    }
}
