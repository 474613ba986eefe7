/*
 * Builds the public PaymentOptions from the internal one, copying flags and lists across and
 * adding a Google Pay option computed from the order's amount and currency.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise

import com.belsavik.justride.sdk.internal.models.purchase.PaymentOptionsInternal
import com.belsavik.justride.sdk.models.purchase.GooglePayPaymentOption
import com.belsavik.justride.sdk.models.purchase.PaymentOptions

/**
 * Converts [PaymentOptionsInternal] to [PaymentOptions].
 */
class PaymentOptionsFactory(
    private val googlePayFactory: GooglePayFactory
) {

    fun convert(paymentOptionsInternal: PaymentOptionsInternal, amount: Int?,
                currencyCode: String): PaymentOptions {

        // This is null when the Google Pay details, the configured country code or the currency
        // are missing, and PaymentOptions then carries no Google Pay option.
        val googlePayPaymentOption: GooglePayPaymentOption? = googlePayFactory.getGooglePayPaymentOption(
                googlePayPaymentOptionInternal = paymentOptionsInternal.googlePayPaymentOptionInternal,
                amount = amount,
                currencyCode = currencyCode
        )

        // The capability flags come from the internal object's methods, not its fields. The
        // arguments are positional, so their order must match the PaymentOptions constructor.
        return PaymentOptions(
                paymentOptionsInternal.canSave(),
                paymentOptionsInternal.supportsNewCards(),
                paymentOptionsInternal.supports3ds(),
                paymentOptionsInternal.supportsStoredValue(),
                paymentOptionsInternal.savedCards,
                paymentOptionsInternal.paymentTypes,
                paymentOptionsInternal.webPaymentOptions,
                paymentOptionsInternal.storedValueInfo,
                paymentOptionsInternal.splitPaymentOptions,
                googlePayPaymentOption
        )
    }
}
