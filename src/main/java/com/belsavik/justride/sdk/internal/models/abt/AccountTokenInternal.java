/*
 * Immutable value for one account token, holding its identifier, travel eligibility, media type,
 * inventory control number and a stored-value link flag. Equality and hashing cover all five
 * fields, so two tokens with the same content are interchangeable in sets, maps and list
 * comparisons.
 */
package com.belsavik.justride.sdk.internal.models.abt;

import java.util.Objects;

/**
 * Internal representation of an account token.
 */
public class AccountTokenInternal {

    private final String tokenId;
    private final String travelEligibility;
    private final String mediaType;
    private final String inventoryControlNumber;
    private final boolean linkedToStoredValue;

    public AccountTokenInternal(
        String tokenId,
        String travelEligibility,
        String mediaType,
        String inventoryControlNumber,
        boolean linkedToStoredValue) {
        this.tokenId = tokenId;
        this.travelEligibility = travelEligibility;
        this.mediaType = mediaType;
        this.inventoryControlNumber = inventoryControlNumber;
        this.linkedToStoredValue = linkedToStoredValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain instance, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountTokenInternal that = (AccountTokenInternal) o;
        // The flag is compared first with ==. tokenId, travelEligibility and mediaType use plain
        // equals, so a null in any of them on this instance makes equals throw
        // NullPointerException. Only inventoryControlNumber is compared null-safely.
        return linkedToStoredValue == that.linkedToStoredValue &&
            tokenId.equals(that.tokenId) &&
            travelEligibility.equals(that.travelEligibility) &&
            mediaType.equals(that.mediaType) &&
            Objects.equals(inventoryControlNumber, that.inventoryControlNumber);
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

    @Override
    public int hashCode() {
        // Uses the same five fields as equals so equal tokens always hash alike; Objects.hash
        // accepts the nullable inventory control number.
        return Objects.hash(tokenId, travelEligibility, mediaType, inventoryControlNumber, linkedToStoredValue);
    }

    /**
     * Returns {@code true} when the token is associated with stored value,
     * otherwise returns {@code false}.
     */
    public boolean isLinkedToStoredValue() {
        return linkedToStoredValue;
    }
}
