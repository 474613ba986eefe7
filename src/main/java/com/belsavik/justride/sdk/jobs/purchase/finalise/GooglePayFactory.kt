/*
 * Decides whether an order gets a Google Pay option and, if it does, builds both Google Pay
 * request JSON strings for it through GooglePayHelpers.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise

import com.belsavik.justride.sdk.internal.models.purchase.GooglePayPaymentOptionInternal
import com.belsavik.justride.sdk.models.purchase.GooglePayPaymentOption

/**
 * Converts [GooglePayPaymentOptionInternal] to [GooglePayPaymentOption].
 */
class GooglePayFactory(
        private val countryCode: String?,
        private val brandName: String,
        private val googlePayHelpers: GooglePayHelpers
) {

    fun getGooglePayPaymentOption(
            googlePayPaymentOptionInternal: GooglePayPaymentOptionInternal?,
            amount: Int?,
            currencyCode: String?
    ): GooglePayPaymentOption? {

        // An absent internal option means the order offers no Google Pay.
        if (googlePayPaymentOptionInternal == null) {
            return null
        }

        // Google Pay is dropped, and null is returned, when there is no configured country code or
        // the order has no currency; the local names shadow the nullable values with non-null
        // ones.
        val countryCode = countryCode ?: return null
        val currencyCodeNotNull: String = currencyCode ?: return null

        val isReadyToPayRequest = googlePayHelpers.getIsReadyToPayRequest(
                allowedNetworks = googlePayPaymentOptionInternal.networks,
                allowedAuthMethods = googlePayPaymentOptionInternal.methods)

        // A null amount is allowed here and only leaves totalPrice out of the request.
        val paymentDataRequest = googlePayHelpers.getPaymentDataRequest(
                googlePayPaymentOption = googlePayPaymentOptionInternal,
                amount = amount,
                currencyCode = currencyCodeNotNull,
                countryCode = countryCode,
                brandName = brandName
        )

        return GooglePayPaymentOption(isReadyToPayRequest, paymentDataRequest)
    }
}
