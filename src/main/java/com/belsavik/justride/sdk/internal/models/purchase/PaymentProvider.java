/*
 * Immutable name and URL of one payment provider.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

/**
 * A provider a payment option goes through.
 */
public class PaymentProvider {

    private final String name;
    /**
     * Kept as a plain string. It is not parsed or checked here.
     */
    private final String url;

    public PaymentProvider(
            final String name,
            final String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
