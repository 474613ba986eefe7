package com.belsavik.justride.sdk.models.purchase;

/**
 * A payment method completed on a web page (e.g. a wallet provider).
 */
public class WebPaymentOption {

    private final String type;
    private final String url;

    public WebPaymentOption(
            final String type,
            final String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
