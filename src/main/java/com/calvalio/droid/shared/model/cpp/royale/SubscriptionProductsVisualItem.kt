/*
 * A positioned visual item holding the list of subscription products to show.
 */
package com.calvalio.droid.shared.model.cpp.royale

class SubscriptionProductsVisualItem(
    x: Float = 0f,
    y: Float = 0f,
    val products: Array<SubscriptionProduct>
) : VisualItem(x, y) {

    override fun hashCode(): Int {
        var result = super.hashCode()
        // contentHashCode and contentEquals work element by element, and SubscriptionProduct does
        // not override equals or hashCode, so two arrays match only when they hold the same
        // instances in the same order.
        result = 31 * result + products.contentHashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this.javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        val that = other as SubscriptionProductsVisualItem
        if (!products.contentEquals(that.products)) return false
        return true
    }
}
