/*
 * Carries the details entered for a new card, plus a flag for whether it should be saved, as an
 * implementation of PaymentModel with value-based equals and hashCode.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

import java.util.Objects;

public class NewCard implements PaymentModel {

    /**
     * These fields are not final, yet in the code here only the constructor assigns them.
     */
    private String cardholderName;
    private String cardNumber;
    private String expiryDate;
    private String securityCode;
    private Address address;
    private boolean shouldSave;

    public NewCard(String cardholderName,
                   String cardNumber,
                   String expiryDate,
                   String securityCode,
                   Address address,
                   boolean shouldSave) {
        this.cardholderName = cardholderName;
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.securityCode = securityCode;
        this.address = address;
        this.shouldSave = shouldSave;
    }

    /**
     * The boolean is checked first, then the five object fields are compared by calling equals on
     * this card's values, so they must be non-null for a comparison to return rather than throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewCard newCard = (NewCard) o;
        return shouldSave == newCard.shouldSave &&
            cardholderName.equals(newCard.cardholderName) &&
            cardNumber.equals(newCard.cardNumber) &&
            expiryDate.equals(newCard.expiryDate) &&
            securityCode.equals(newCard.securityCode) &&
            address.equals(newCard.address);
    }

    public Address getAddress() {
        return address;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * Hashes the same six fields that equals compares, and Objects.hash boxes shouldSave to a
     * Boolean.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cardholderName, cardNumber, expiryDate, securityCode, address, shouldSave);
    }

    public boolean isShouldSave() {
        return shouldSave;
    }
}
