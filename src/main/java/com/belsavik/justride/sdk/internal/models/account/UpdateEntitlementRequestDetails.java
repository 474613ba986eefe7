/*
 * Request payload for changing one entitlement: which entitlement, whether it is enabled, and an
 * optional proof identifier. It extends BrokerRequest and includes the parent's equals and
 * hashCode in its own, so the inherited part also takes part in comparisons.
 */
package com.belsavik.justride.sdk.internal.models.account;

import com.belsavik.justride.sdk.internal.models.network.BrokerRequest;

import java.util.Objects;

public class UpdateEntitlementRequestDetails extends BrokerRequest {

    /**
     * All three fields are boxed types, so any of them may be null.
     */
    private Integer entitlementId;
    private Boolean enabled;
    private String proofId;

    public UpdateEntitlementRequestDetails(Integer entitlementId, Boolean enabled, String proofId) {
        this.entitlementId = entitlementId;
        this.enabled = enabled;
        this.proofId = proofId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Runs after the class check, so two requests are equal only if the BrokerRequest part is
        // equal as well as the three fields below.
        if (!super.equals(o)) {
            return false;
        }
        UpdateEntitlementRequestDetails that = (UpdateEntitlementRequestDetails) o;
        // Null-safe comparisons: for example, two requests that both have a null proofId are equal
        // in that field.
        return Objects.equals(entitlementId, that.entitlementId) &&
            Objects.equals(enabled, that.enabled) &&
            Objects.equals(proofId, that.proofId);
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Integer getEntitlementId() {
        return entitlementId;
    }

    public String getProofId() {
        return proofId;
    }

    @Override
    public int hashCode() {
        // Including super.hashCode mirrors the super.equals call in equals, so requests that are
        // equal also hash the same.
        return Objects.hash(super.hashCode(), entitlementId, enabled, proofId);
    }
}
