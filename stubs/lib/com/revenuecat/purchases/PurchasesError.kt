// Stand-in for com.revenuecat.purchases.PurchasesError and PurchasesErrorCode (RevenueCat purchases 4.x, not
// served here).
package com.revenuecat.purchases

/**
 * Only two codes here; the library's enum holds many more.
 */
enum class PurchasesErrorCode(val description: String) {
    PurchaseNotAllowedError("The device or user is not allowed to make the purchase."),
    ProductNotAvailableForPurchaseError("The product is not available for purchase.");
}

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String = code.description

    override fun toString(): String = "PurchasesError(code=$code, underlyingErrorMessage=$underlyingErrorMessage, message='$message')"
}
