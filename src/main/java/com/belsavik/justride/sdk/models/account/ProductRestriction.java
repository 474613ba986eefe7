/*
 * Value object describing a product restriction: its id, name, display name, description,
 * entitlement duration in days, and the boolean flags proofRequired and
 * selfServiceSignUpPermitted. Every field is set once in the constructor and returned unchanged by
 * its getter. equals and hashCode both cover all seven fields.
 */
package com.belsavik.justride.sdk.models.account;

import java.util.Objects;

/**
 * The information about a product restriction.
 */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class ProductRestriction {
    private final Integer productRestrictionId;
    private final String name;
    private final String displayName;
    private final String productRestrictionDescription;
    /**
     * A boxed Integer, so the duration may be null, and equals compares it with null handling.
     */
    private final Integer entitlementDurationDays;
    private final boolean proofRequired;
    private final boolean selfServiceSignUpPermitted;

    public ProductRestriction(
            Integer productRestrictionId,
            String name,
            String displayName,
            String productRestrictionDescription,
            Integer entitlementDurationDays,
            boolean proofRequired,
            boolean selfServiceSignUpPermitted) {

        this.productRestrictionId = productRestrictionId;
        this.name = name;
        this.displayName = displayName;
        this.productRestrictionDescription = productRestrictionDescription;
        this.entitlementDurationDays = entitlementDurationDays;
        this.proofRequired = proofRequired;
        this.selfServiceSignUpPermitted = selfServiceSignUpPermitted;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getEntitlementDurationDays() {
        return entitlementDurationDays;
    }

    public String getName() {
        return name;
    }

    public String getProductRestrictionDescription() {
        return productRestrictionDescription;
    }

    public Integer getProductRestrictionId() {
        return productRestrictionId;
    }

    public boolean isProofRequired() {
        return proofRequired;
    }

    public boolean isSelfServiceSignUpPermitted() {
        return selfServiceSignUpPermitted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductRestriction that = (ProductRestriction) o;
        // The two booleans are compared with ==, and every reference field goes through
        // Objects.equals, so any of them may be null and two nulls in the same field match. For
        // example, two restrictions that differ only in that one has a null description and the
        // other has text are unequal.
        return proofRequired == that.proofRequired
                && selfServiceSignUpPermitted == that.selfServiceSignUpPermitted
                && Objects.equals(productRestrictionId, that.productRestrictionId)
                && Objects.equals(name, that.name)
                && Objects.equals(displayName, that.displayName)
                && Objects.equals(
                        productRestrictionDescription,
                        that.productRestrictionDescription)
            && Objects.equals(entitlementDurationDays, that.entitlementDurationDays);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields in declaration order, so equal restrictions always produce
        // equal hash codes.
        return Objects.hash(
                productRestrictionId,
                name,
                displayName,
                productRestrictionDescription,
                entitlementDurationDays,
                proofRequired,
                selfServiceSignUpPermitted);
    }
}
