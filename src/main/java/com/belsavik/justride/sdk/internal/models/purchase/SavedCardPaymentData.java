/*
 * Payment data for a purchase with a saved card: the provider's token and the security code. The
 * constructor is private, so instances come only from the nested builder, whose setters fill its
 * fields before build creates the object.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.purchase.PaymentData;

/**
 * Payment with a card saved with the payment provider: its token and the security code the user
 * typed.
 */
public class SavedCardPaymentData implements PaymentData {

    private final String token;
    private final String securityCode;
    private final String emailAddress;

    private SavedCardPaymentData(final String token, final String securityCode, final String emailAddress) {
        this.token = token;
        this.securityCode = securityCode;
        this.emailAddress = emailAddress;
    }

    public String getToken() {
        return token;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Each setter returns the builder so calls can be chained; build works with any field unset
     * and passes that field on as null.
     */
    public static class Builder {
        private String token;
        private String securityCode;
        private String emailAddress;

        public Builder setToken(final String token) {
            this.token = token;
            return this;
        }

        public Builder setSecurityCode(final String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        /**
         * Creates a new instance from the builder's current values on each call, so one builder
         * can produce several objects.
         */
        public SavedCardPaymentData build() {
            return new SavedCardPaymentData(token, securityCode, emailAddress);
        }
    }
}
