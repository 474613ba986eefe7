package com.belsavik.justride.sdk.internal.models.ticket;


/**
 * The proof of entitlement the rider shows with a ticket.
 */
public class IdentityInformation {

    private final String proofId;

    public IdentityInformation(
            final String proofId) {
        this.proofId = proofId;
    }

    public String getProofId() {
        return proofId;
    }
}
