/*
 * Holds the cardholder name, firstSix, lastFour and approval code strings from a new card
 * confirmation, with null-tolerant equality and hashing by value.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

public class NewCardConfirmation {

    private final String cardholderName;
    private final String firstSix;
    private final String lastFour;
    private final String approvalCode;

    public NewCardConfirmation(String cardholderName, String firstSix, String lastFour, String approvalCode) {
        this.cardholderName = cardholderName;
        this.firstSix = firstSix;
        this.lastFour = lastFour;
        this.approvalCode = approvalCode;
    }

    /**
     * Each field is checked with nulls allowed: two nulls match, a null and a non-null differ, and
     * otherwise String.equals decides. The first mismatch returns false at once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewCardConfirmation that = (NewCardConfirmation) o;

        if (cardholderName != null ? !cardholderName.equals(that.cardholderName) : that.cardholderName != null)
            return false;
        if (firstSix != null ? !firstSix.equals(that.firstSix) : that.firstSix != null) return false;
        if (lastFour != null ? !lastFour.equals(that.lastFour) : that.lastFour != null) return false;
        return approvalCode != null ? approvalCode.equals(that.approvalCode) : that.approvalCode == null;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getFirstSix() {
        return firstSix;
    }

    public String getLastFour() {
        return lastFour;
    }

    /**
     * Folds the four string hashes in field order with a multiplier of 31, using 0 for null. For
     * example, four null fields give 0, and a confirmation with only approvalCode set gives
     * approvalCode.hashCode(), since the earlier zeros stay zero.
     */
    @Override
    public int hashCode() {
        int result = cardholderName != null ? cardholderName.hashCode() : 0;
        result = 31 * result + (firstSix != null ? firstSix.hashCode() : 0);
        result = 31 * result + (lastFour != null ? lastFour.hashCode() : 0);
        result = 31 * result + (approvalCode != null ? approvalCode.hashCode() : 0);
        return result;
    }
}
