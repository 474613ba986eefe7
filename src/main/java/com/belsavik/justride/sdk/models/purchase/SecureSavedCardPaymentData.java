package com.belsavik.justride.sdk.models.purchase;

/**
 * Payment with a saved card whose security code the user typed into the SDK's secure field; the
 * code itself is kept in the SDK's encrypted memory under the order's id.
 */
public class SecureSavedCardPaymentData implements PaymentData {

    private final String token;
    private final String emailAddress;

    public SecureSavedCardPaymentData(final String token, final String emailAddress) {
        this.token = token;
        this.emailAddress = emailAddress;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }
}
