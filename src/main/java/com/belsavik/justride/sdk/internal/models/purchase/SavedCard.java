package com.belsavik.justride.sdk.internal.models.purchase;

/**
 * A saved card as the purchase request carries it: the provider's token and the security code.
 */
public class SavedCard implements PaymentModel {

    private final String token;
    private final String securityCode;

    public SavedCard(final String token, final String securityCode) {
        this.token = token;
        this.securityCode = securityCode;
    }

    public String getToken() {
        return token;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
