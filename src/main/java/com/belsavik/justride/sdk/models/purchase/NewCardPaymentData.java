/*
 * Carries the details entered to pay with a card not yet on file: cardholder name, full card
 * number, expiry date, security code, postal code, an optional email address and whether to keep
 * the card. The constructor is private, so instances come only from the nested Builder. Its build
 * method rejects any missing required field with JustRideSdkException and defaults the save flag.
 * Once built, the values cannot change, and equals and hashCode cover all seven fields.
 */
package com.belsavik.justride.sdk.models.purchase;

import com.belsavik.justride.sdk.exception.JustRideSdkException;

public class NewCardPaymentData implements PaymentData {

    private final String cardholderName;
    private final String fullPAN;
    private final String cardExpiryDate;
    private final String securityCode;
    private final String postalCode;
    private final String emailAddress;
    /**
     * This is a boxed Boolean, but it is never null on a built instance, because build replaces
     * null with false.
     */
    private final Boolean shouldSave;

    @Override
    public boolean equals(final Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || getClass() != otherObject.getClass()) {
            return false;
        }
        final NewCardPaymentData otherNewCardPaymentData = (NewCardPaymentData) otherObject;
        // The five required strings are non-null whenever the instance came from build. Calling
        // equals on them directly therefore cannot throw here.
        if (!cardholderName.equals(otherNewCardPaymentData.cardholderName)) {
            return false;
        }
        if (!fullPAN.equals(otherNewCardPaymentData.fullPAN)) {
            return false;
        }
        if (!cardExpiryDate.equals(otherNewCardPaymentData.cardExpiryDate)) {
            return false;
        }
        if (!securityCode.equals(otherNewCardPaymentData.securityCode)) {
            return false;
        }
        if (!postalCode.equals(otherNewCardPaymentData.postalCode)) {
            return false;
        }
        // emailAddress is the only field that build leaves optional, so it needs a null-aware
        // comparison. Two null addresses match, while null against a value does not.
        if (emailAddress != null
            ? !emailAddress.equals(otherNewCardPaymentData.emailAddress)
            : otherNewCardPaymentData.emailAddress != null) {
            return false;
        }
        return shouldSave.equals(otherNewCardPaymentData.shouldSave);
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    /**
     * Implements the email accessor declared by PaymentData or one of its supertypes. For this
     * class it may return null.
     */
    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFullPAN() {
        return fullPAN;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public Boolean getShouldSave() {
        return shouldSave;
    }

    @Override
    public int hashCode() {
        // A chain with multiplier 31 over the same fields, in the same order, as equals. For
        // example, with just two fields a and b the result would be 31 * a.hashCode() +
        // b.hashCode(). A null email adds 0, in line with equals treating two null addresses as
        // equal.
        int result = cardholderName.hashCode();
        result = 31 * result + fullPAN.hashCode();
        result = 31 * result + cardExpiryDate.hashCode();
        result = 31 * result + securityCode.hashCode();
        result = 31 * result + postalCode.hashCode();
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        result = 31 * result + shouldSave.hashCode();
        return result;
    }

    /**
     * Private so that every instance goes through Builder.build and its required-field checks.
     */
    private NewCardPaymentData(final String cardholderName,
                               final String fullPAN,
                               final String cardExpiryDate,
                               final String securityCode,
                               final String postalCode,
                               final String emailAddress,
                               final Boolean shouldSave) {
        this.cardholderName = cardholderName;
        this.fullPAN = fullPAN;
        this.cardExpiryDate = cardExpiryDate;
        this.securityCode = securityCode;
        this.postalCode = postalCode;
        this.emailAddress = emailAddress;
        this.shouldSave = shouldSave;
    }

    /**
     * Fields stay null until their setter runs. Each setter returns the builder for chaining and
     * can be called again to overwrite a value before build.
     */
    public static class Builder {

        private String cardholderName;
        private String fullPAN;
        private String cardExpiryDate;
        private String securityCode;
        private String postalCode;
        private String emailAddress;
        private Boolean shouldSave;

        /**
         * Checks run in a fixed order, so when both the name and the PAN are missing, the
         * exception reports the name. The email may stay null.
         */
        public NewCardPaymentData build() {
            if (cardholderName == null) {
                throw new JustRideSdkException("Card holder name required");
            }
            if (fullPAN == null) {
                throw new JustRideSdkException("Full PAN required");
            }
            if (cardExpiryDate == null) {
                throw new JustRideSdkException("Card expiry date required");
            }
            if (securityCode == null) {
                throw new JustRideSdkException("Security code required");
            }
            if (postalCode == null) {
                throw new JustRideSdkException("Postal code required");
            }
            // The default is written back into the builder's own field, so a later build on the
            // same builder also sees false rather than null.
            if (shouldSave == null) {
                shouldSave = false;
            }
            return new NewCardPaymentData(cardholderName,
                                          fullPAN,
                                          cardExpiryDate,
                                          securityCode,
                                          postalCode,
                                          emailAddress,
                                          shouldSave);
        }

        public Builder setCardExpiryDate(final String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
            return this;
        }

        public Builder setCardholderName(final String cardholderName) {
            this.cardholderName = cardholderName;
            return this;
        }

        public Builder setEmailAddress(final String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setFullPAN(final String fullPAN) {
            this.fullPAN = fullPAN;
            return this;
        }

        public Builder setPostalCode(final String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setSecurityCode(final String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        /**
         * Passing null here is allowed, and build then treats it as false.
         */
        public Builder setShouldSave(final Boolean shouldSave) {
            this.shouldSave = shouldSave;
            return this;
        }
    }
}
