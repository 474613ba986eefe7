/*
 * Immutable description of a product restriction: numeric id, internal and display names,
 * description, an optional entitlement duration in days, and two flags for proof requirement and
 * self-service sign-up. Every reference field is compared with Objects.equals, so unlike the token
 * models any of them may be null without equals failing. hashCode covers the same seven fields.
 */
package com.belsavik.justride.sdk.internal.models.account;

import java.util.Objects;

/**
 * Internal representation of a product restriction.
 */
public class ProductRestrictionInternal {

    /**
     * Boxed Integer, so the id may be null; equals and hashCode treat two null ids as equal.
     */
    private final Integer id;
    private final String name;
    private final String displayName;
    private final String description;
    /**
     * Boxed, so it may be null. Objects.equals makes null equal only to null, and a null duration
     * is never equal to any number of days.
     */
    private final Integer entitlementDurationDays;
    private final boolean proofRequired;
    private final boolean selfServiceSignUpPermitted;

    public ProductRestrictionInternal(
            Integer id,
            String name,
            String displayName,
            String description,
            Integer entitlementDurationDays,
            boolean proofRequired,
            boolean selfServiceSignUpPermitted
    ) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.entitlementDurationDays = entitlementDurationDays;
        this.proofRequired = proofRequired;
        this.selfServiceSignUpPermitted = selfServiceSignUpPermitted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductRestrictionInternal that = (ProductRestrictionInternal) o;
        // The two primitive flags are checked with == before the five null-safe object
        // comparisons.
        return proofRequired == that.proofRequired && selfServiceSignUpPermitted == that.selfServiceSignUpPermitted &&
            Objects.equals(id, that.id) &&
            Objects.equals(name, that.name) &&
            Objects.equals(displayName, that.displayName) &&
            Objects.equals(description, that.description) &&
            Objects.equals(entitlementDurationDays, that.entitlementDurationDays);
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getEntitlementDurationDays() {
        return entitlementDurationDays;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, with the two booleans boxed by Objects.hash,
        // so equal restrictions always produce the same hash.
        return Objects.hash(
                id,
                name,
                displayName,
                description,
                entitlementDurationDays,
                proofRequired,
                selfServiceSignUpPermitted);
    }

    public boolean isProofRequired() {
        return proofRequired;
    }

    public boolean isSelfServiceSignUpPermitted() {
        return selfServiceSignUpPermitted;
    }
}
