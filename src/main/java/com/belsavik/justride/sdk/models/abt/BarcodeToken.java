/*
 * Value object pairing a token id with its travel eligibility, compared and hashed on both fields.
 */
package com.belsavik.justride.sdk.models.abt;

import java.util.Objects;

/**
 * Token represented as a barcode.
 */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class BarcodeToken {

    private final String tokenId;
    private final String travelEligibility;

    public BarcodeToken(String tokenId, String travelEligibility) {
        this.tokenId = tokenId;
        this.travelEligibility = travelEligibility;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTravelEligibility() {
        return travelEligibility;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BarcodeToken that = (BarcodeToken) o;
        // Both fields are compared by calling equals on this object's values, so tokens match only
        // when their id and travel eligibility both match.
        return tokenId.equals(that.tokenId)
                && travelEligibility.equals(that.travelEligibility);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tokenId, travelEligibility);
    }
}
