/*
 * Value object describing one entitlement: its ids, proof id, creation and expiry dates, enabled
 * flag, product restriction, display fields and status. The constructor keeps every argument as
 * given. The two Date getters go through CopyUtils.nullableCopyOf instead of returning the stored
 * Date, and equals and hashCode cover all ten fields.
 */
package com.belsavik.justride.sdk.models.account;

import com.belsavik.justride.sdk.helpers.CopyUtils;

import java.util.Date;
import java.util.Objects;

/**
 * Provides a summary of Entitlements
 */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class EntitlementSummary {
    private final Integer entitlementId;
    private final String proofId;
    private final Date creationDate;
    private final Date expirationDate;
    private final boolean enabled;
    private final String productRestrictionName;
    private final Integer productRestrictionId;
    private final String displayName;
    private final EntitlementStatus status;
    private final String displayStyle;

    public EntitlementSummary(
            Integer entitlementId,
            String proofId,
            Date creationDate,
            Date expirationDate,
            boolean enabled,
            String productRestrictionName,
            Integer productRestrictionId,
            String displayName,
            EntitlementStatus status,
            String displayStyle) {

        this.entitlementId = entitlementId;
        this.proofId = proofId;
        // The Date objects are stored as received, so changes made through the caller's own
        // reference to them show up in this summary.
        this.creationDate = creationDate;
        this.expirationDate = expirationDate;
        this.enabled = enabled;
        this.productRestrictionName = productRestrictionName;
        this.productRestrictionId = productRestrictionId;
        this.displayName = displayName;
        this.status = status;
        this.displayStyle = displayStyle;
    }

    /**
     * Returned through CopyUtils.nullableCopyOf rather than directly, as getExpirationDate also
     * does.
     */
    public Date getCreationDate() {
        return CopyUtils.nullableCopyOf(creationDate);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public Integer getEntitlementId() {
        return entitlementId;
    }

    public Date getExpirationDate() {
        return CopyUtils.nullableCopyOf(expirationDate);
    }

    public Integer getProductRestrictionId() {
        return productRestrictionId;
    }

    public String getProductRestrictionName() {
        return productRestrictionName;
    }

    public String getProofId() {
        return proofId;
    }

    public EntitlementStatus getStatus() {
        return status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntitlementSummary entitlementSummary = (EntitlementSummary) o;
        // entitlementId and productRestrictionName are compared by calling equals on this object's
        // values. The other reference fields go through Objects.equals and match when both are
        // null. status is compared with ==, so constants match by identity.
        return enabled == entitlementSummary.enabled
                && entitlementId.equals(entitlementSummary.entitlementId)
                && Objects.equals(proofId, entitlementSummary.proofId)
                && Objects.equals(creationDate, entitlementSummary.creationDate)
                && Objects.equals(expirationDate, entitlementSummary.expirationDate)
                && productRestrictionName.equals(entitlementSummary.productRestrictionName)
                && Objects.equals(productRestrictionId, entitlementSummary.productRestrictionId)
                && Objects.equals(displayName, entitlementSummary.displayName)
                && status == entitlementSummary.status
                && Objects.equals(displayStyle, entitlementSummary.displayStyle);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the ten fields equals compares, so summaries that are equal also share a
        // hash code.
        return Objects.hash(
                entitlementId,
                proofId,
                creationDate,
                expirationDate,
                enabled,
                productRestrictionName,
                productRestrictionId,
                displayName,
                status,
                displayStyle);
    }
}
