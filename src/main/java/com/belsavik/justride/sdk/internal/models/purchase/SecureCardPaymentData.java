/*
 * Holds the cardholder details that go with a card payment as an immutable value. Instances can
 * only come from the nested Builder because the constructor is private. The Builder collects
 * fields through chained setters. Its build() checks that the name, expiry date and postal code
 * were set, defaults the save flag to false, and then passes all five values to a new instance.
 * Equality and hashing cover all five fields, and only the email address is compared in a
 * null-tolerant way.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.exception.JustRideSdkException;

import java.util.Objects;

public class SecureCardPaymentData {

    private final String cardholderName;
    private final String cardExpiryDate;
    private final String postalCode;
    private final String emailAddress;
    /**
     * Boxed, but never null on a built instance because build() replaces a null with false, and
     * equals() calls shouldSave.equals directly.
     */
    private final Boolean shouldSave;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing runtime classes rather than using instanceof means an instance of a subclass
        // never equals an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SecureCardPaymentData that = (SecureCardPaymentData) o;
        // Name, expiry and postal code are dereferenced directly because build() refuses nulls for
        // them; the email address is optional, so it goes through Objects.equals.
        return cardholderName.equals(that.cardholderName)
                && cardExpiryDate.equals(that.cardExpiryDate)
                && postalCode.equals(that.postalCode)
                && Objects.equals(emailAddress, that.emailAddress)
                && shouldSave.equals(that.shouldSave);
    }

    public String getCardExpiryDate() {
        return cardExpiryDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Boolean getShouldSave() {
        return shouldSave;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardholderName, cardExpiryDate, postalCode, emailAddress, shouldSave);
    }

    /**
     * Private so that instances come only from Builder.build(), which guarantees that the three
     * required fields are non-null.
     */
    private SecureCardPaymentData(
            final String cardholderName,
            final String cardExpiryDate,
            final String postalCode,
            final String emailAddress,
            final Boolean shouldSave) {
        this.cardholderName = cardholderName;
        this.cardExpiryDate = cardExpiryDate;
        this.postalCode = postalCode;
        this.emailAddress = emailAddress;
        this.shouldSave = shouldSave;
    }

    public static class Builder {

        private String cardholderName;
        private String cardExpiryDate;
        private String postalCode;
        private String emailAddress;
        private Boolean shouldSave;

        /**
         * The checks run in field order, so a builder missing both the name and the postal code
         * reports the name first. The email address may stay null. A null shouldSave is replaced
         * on the builder itself, so a later build() from the same builder also sees false.
         */
        public SecureCardPaymentData build() {
            if (cardholderName == null) {
                throw new JustRideSdkException("Card holder name required");
            }
            if (cardExpiryDate == null) {
                throw new JustRideSdkException("Card expiry date required");
            }
            if (postalCode == null) {
                throw new JustRideSdkException("Postal code required");
            }
            if (shouldSave == null) {
                shouldSave = false;
            }

            return new SecureCardPaymentData(
                    cardholderName, cardExpiryDate, postalCode, emailAddress, shouldSave);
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

        public Builder setPostalCode(final String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setShouldSave(final Boolean shouldSave) {
            this.shouldSave = shouldSave;
            return this;
        }
    }
}
