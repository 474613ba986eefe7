/*
 * Builds the two Google Pay API JSON strings for an order. The is-ready-to-pay request lists the
 * allowed card networks and auth methods. The payment data request adds gateway tokenization,
 * transaction info and the merchant name. Both start from the same version 2.0 base object and
 * share the same card method parameters.
 */
package com.belsavik.justride.sdk.jobs.purchase.finalise

import com.belsavik.justride.sdk.internal.models.purchase.GooglePayPaymentOptionInternal

import java.util.Currency

import org.json.JSONArray
import org.json.JSONObject

/**
 * These methods help construct the GooglePay API payment data request to complete one-time
 * payment of an order
 */
class GooglePayHelpers {

    /**
     * Converts an amount in minor units to a decimal string using the currency's fraction digits:
     * 1234 with GBP (2 digits) gives "12.34", and with JPY (0 digits) gives "1234".
     */
    internal fun getGooglePayAmountString(amount: Int, currencyCode: String): String {
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        val currencyInstance = Currency.getInstance(currencyCode)

        val minorUnitDigits = currencyInstance.defaultFractionDigits
        val amountAsBigDecimal = amount.toBigInteger().toBigDecimal(minorUnitDigits)

        return amountAsBigDecimal.toString()
    }

    /**
     * Extends the base card method with a PAYMENT_GATEWAY tokenization specification carrying the
     * order's gateway and merchant ID; only the payment data request uses this.
     */
    private fun cardPaymentMethod(googlePayPaymentOption: GooglePayPaymentOptionInternal): JSONObject {
        val googlePayTokenizationParameters = JSONObject()
            .put("gateway", googlePayPaymentOption.gateway)
            .put("gatewayMerchantId", googlePayPaymentOption.gatewayMerchantId)

        val tokenizationSpecification = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", googlePayTokenizationParameters)

        return getBaseCardPaymentMethods(allowedNetworks = googlePayPaymentOption.networks,
            allowedAuthMethods = googlePayPaymentOption.methods)
            .put("tokenizationSpecification", tokenizationSpecification)
    }

    private fun getBaseCardPaymentMethods(allowedNetworks: List<String>,
                                          allowedAuthMethods: List<String>): JSONObject {
        // Every card method asks for a full billing address.
        val parameters = JSONObject()
                .put("allowedAuthMethods", JSONArray(allowedAuthMethods))
                .put("allowedCardNetworks", JSONArray(allowedNetworks))
                .put("billingAddressRequired", true)
                .put("billingAddressParameters", JSONObject().put("format", "FULL"))

        return JSONObject()
                .put("type", "CARD")
                .put("parameters", parameters)

    }

    private fun getBaseRequest(): JSONObject {
        return JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
    }

    /**
     * Uses the card method without tokenization parameters.
     */
    internal fun getIsReadyToPayRequest(allowedNetworks: List<String>,
                                        allowedAuthMethods: List<String>): String {
        val baseCardPaymentMethod = getBaseCardPaymentMethods(allowedNetworks, allowedAuthMethods)

        return getBaseRequest()
                .put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod))
                .toString()
    }

    internal fun getPaymentDataRequest(
            googlePayPaymentOption: GooglePayPaymentOptionInternal,
            amount: Int?,
            currencyCode: String,
            countryCode: String,
            brandName: String
    ): String {
        val cardPaymentMethod = cardPaymentMethod(googlePayPaymentOption)

        // The price status is always FINAL; when the amount is null, this object carries no
        // totalPrice.
        val transactionInfo = JSONObject()
                .put("totalPriceStatus", "FINAL")
                .put("countryCode", countryCode)
                .put("currencyCode", currencyCode)

        if (amount != null) {
            transactionInfo.put("totalPrice", getGooglePayAmountString(amount, currencyCode))
        }

        val merchantInfo = JSONObject().put("merchantName", brandName)

        // The returned request also asks the payer for an email address.
        return getBaseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            .put("transactionInfo", transactionInfo)
            .put("merchantInfo", merchantInfo)
            .put("emailRequired", true)
            .toString()
    }
}
