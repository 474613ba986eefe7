/*
 * Immutable value for a barcode token: identifier, issue version, travel eligibility and payload
 * data. Equality and hashing use all four fields, so a token with a different issue version counts
 * as a different token.
 */
package com.belsavik.justride.sdk.internal.models.abt;

import java.util.Objects;

/**
 * Internal representation of a barcode token.
 */
public class BarcodeTokenInternal {

    private final String tokenId;
    private final long issueVersion;
    private final String travelEligibility;
    private final String payloadData;

    public BarcodeTokenInternal(String tokenId, long issueVersion, String travelEligibility, String payloadData) {
        this.tokenId = tokenId;
        this.issueVersion = issueVersion;
        this.travelEligibility = travelEligibility;
        this.payloadData = payloadData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        BarcodeTokenInternal that = (BarcodeTokenInternal) o;
        // issueVersion is a primitive compared with ==; the three strings use plain equals, so
        // none of them may be null on this instance without equals throwing NullPointerException.
        return (issueVersion == that.issueVersion) &&
                tokenId.equals(that.tokenId) &&
                travelEligibility.equals(that.travelEligibility) &&
                payloadData.equals(that.payloadData);
    }

    public long getIssueVersion() {
        return issueVersion;
    }

    public String getPayloadData() {
        return payloadData;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTravelEligibility() {
        return travelEligibility;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes issueVersion to a Long. Hashing the same four fields as equals keeps
        // the equals/hashCode contract.
        return Objects.hash(tokenId, issueVersion, travelEligibility, payloadData);
    }
}
