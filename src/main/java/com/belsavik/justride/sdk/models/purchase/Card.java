package com.belsavik.justride.sdk.models.purchase;

/**
 * A payment card the rider saved with the payment service (only its token id and what identifies it to the rider).
 */
public class Card {

    private final String id;
    private final String cardType;
    private final String lastFourDigits;
    private final String expiryDate;
    private final String cardholderName;

    public Card(
            final String id,
            final String cardType,
            final String lastFourDigits,
            final String expiryDate,
            final String cardholderName) {
        this.id = id;
        this.cardType = cardType;
        this.lastFourDigits = lastFourDigits;
        this.expiryDate = expiryDate;
        this.cardholderName = cardholderName;
    }

    public String getId() {
        return id;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCardholderName() {
        return cardholderName;
    }
}
