package com.belsavik.justride.sdk.internal.models.purchase;

/**
 * One entry of a payment option (e.g. a web payment method).
 */
public class PaymentOptionSubitem {

    private final String type;
    private final String name;

    public PaymentOptionSubitem(
            final String type,
            final String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
