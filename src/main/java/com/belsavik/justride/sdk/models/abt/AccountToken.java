/*
 * Value object for an account's token, holding its token id, travel eligibility, media type,
 * inventory control number and two boolean flags. The constructor stores each argument as given,
 * and the getters return the fields unchanged. equals and hashCode cover all six fields, so tokens
 * with the same values behave alike as map keys or set members.
 */
package com.belsavik.justride.sdk.models.abt;

import java.util.Objects;

/**
 * ABT token of an account.
 */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class AccountToken {
    private final String tokenId;
    private final String travelEligibility;
    private final String mediaType;
    private final String inventoryControlNumber;
    private final boolean linkedToStoredValue;
    private final boolean primaryTapAndRideToken;

    public AccountToken(String tokenId,
                        String travelEligibility,
                        String mediaType,
                        String inventoryControlNumber,
                        boolean linkedToStoredValue,
                        boolean primaryTapAndRideToken) {
        this.tokenId = tokenId;
        this.travelEligibility = travelEligibility;
        this.mediaType = mediaType;
        this.inventoryControlNumber = inventoryControlNumber;
        this.linkedToStoredValue = linkedToStoredValue;
        this.primaryTapAndRideToken = primaryTapAndRideToken;
    }

    public String getInventoryControlNumber() {
        return inventoryControlNumber;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTravelEligibility() {
        return travelEligibility;
    }

    public boolean isLinkedToStoredValue() {
        return linkedToStoredValue;
    }

    public boolean isPrimaryTapAndRideToken() {
        return primaryTapAndRideToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountToken that = (AccountToken) o;
        // The two flags are compared with ==. tokenId, travelEligibility and mediaType are
        // compared by calling equals on this object's values, while inventoryControlNumber goes
        // through Objects.equals, so two tokens whose inventory control numbers are both null
        // still match.
        return linkedToStoredValue == that.linkedToStoredValue
                && primaryTapAndRideToken == that.primaryTapAndRideToken
                && tokenId.equals(that.tokenId)
                && travelEligibility.equals(that.travelEligibility)
                && mediaType.equals(that.mediaType)
                && Objects.equals(inventoryControlNumber, that.inventoryControlNumber);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields equals compares, so equal tokens always share a hash code.
        return Objects.hash(tokenId,
                travelEligibility,
                mediaType,
                inventoryControlNumber,
                linkedToStoredValue,
                primaryTapAndRideToken);
    }
}
