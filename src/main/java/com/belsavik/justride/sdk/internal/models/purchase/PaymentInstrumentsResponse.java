package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.List;

/**
 * The payment service's answer listing the payment options (and saved cards) of an account.
 */
public class PaymentInstrumentsResponse {

    private List<PaymentOption> items;

    public List<PaymentOption> getItems() {
        return items;
    }
}
