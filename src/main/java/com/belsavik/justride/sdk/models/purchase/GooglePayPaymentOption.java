package com.belsavik.justride.sdk.models.purchase;

/**
 * Google Pay offered for an order: the JSON requests to give the Google Pay client.
 */
public class GooglePayPaymentOption {

    private final String isReadyToPayRequest;
    private final String paymentDataRequest;

    public GooglePayPaymentOption(
            final String isReadyToPayRequest,
            final String paymentDataRequest) {
        this.isReadyToPayRequest = isReadyToPayRequest;
        this.paymentDataRequest = paymentDataRequest;
    }

    public String getIsReadyToPayRequest() {
        return isReadyToPayRequest;
    }

    public String getPaymentDataRequest() {
        return paymentDataRequest;
    }
}
