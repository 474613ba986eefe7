/*
 * Carries the details entered for paying with a card not stored before: the holder name, expiry
 * date, postal code, an optional email address and whether to save the card. Instances come only
 * from the nested Builder, whose build method refuses to proceed until the three required fields
 * are set. equals and hashCode compare all five values.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.exception.JustRideSdkException;

import java.util.Objects;

/**
 * An immutable representation of a new card payment option.
 * Construct an instance using the {@link SecureNewCardPaymentData.Builder}
 */
public class SecureNewCardPaymentData implements PaymentData {

    private final String cardholderName;
    private final String cardExpiryDate;
    private final String postalCode;
    private final String emailAddress;
    private final boolean shouldSave;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        SecureNewCardPaymentData that = (SecureNewCardPaymentData) obj;
        return Objects.equals(cardholderName, that.cardholderName) &&
                Objects.equals(cardExpiryDate, that.cardExpiryDate) &&
                Objects.equals(postalCode, that.postalCode) &&
                Objects.equals(emailAddress, that.emailAddress) &&
                shouldSave == that.shouldSave;
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    @Override
    public String getEmailAddress() { return emailAddress; }

    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardholderName, cardExpiryDate, postalCode, emailAddress, shouldSave);
    }

    public boolean shouldSave() {
        return shouldSave;
    }

    /**
     * Private, so build is the only way to get an instance, and its null checks always run before
     * construction.
     */
    private SecureNewCardPaymentData(String cardholderName, String cardExpiryDate, String postalCode, String emailAddress, boolean shouldSave) {
        this.cardholderName = cardholderName;
        this.cardExpiryDate = cardExpiryDate;
        this.postalCode = postalCode;
        this.emailAddress = emailAddress;
        this.shouldSave = shouldSave;
    }

    /**
     * Mutable and reusable. Each build reads the current field values, so setting a field after
     * one build changes only later instances.
     */
    public static class Builder {

        private String cardholderName;
        private String cardExpiryDate;
        private String postalCode;
        private String emailAddress;
        /**
         * Boxed so that an unset value stays null; build maps null to false.
         */
        private Boolean shouldSave;

        public SecureNewCardPaymentData build() {
            // Checks run in this order, so when every field is missing the exception names the
            // cardholder name first. Only null is rejected: an empty string passes, and the email
            // address is not checked at all.
            if(cardholderName == null)
                throw new JustRideSdkException("Card holder name required");
            if(cardExpiryDate == null)
                throw new JustRideSdkException("Card expiry date required");
            if(postalCode == null)
                throw new JustRideSdkException("Postal code required");
            // Boolean.TRUE.equals turns an unset shouldSave into false without unboxing a null.
            return new SecureNewCardPaymentData(cardholderName, cardExpiryDate, postalCode, emailAddress, Boolean.TRUE.equals(shouldSave));
        }

        public Builder setCardExpiryDate(String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
            return this;
        }

        public Builder setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setShouldSave(boolean shouldSave) {
            this.shouldSave = shouldSave;
            return this;
        }
    }


}
