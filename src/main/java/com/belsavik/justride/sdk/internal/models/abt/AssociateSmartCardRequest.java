/*
 * Request body holding the single inventory control number of the card to link.
 */
package com.belsavik.justride.sdk.internal.models.abt;


import java.util.Objects;

/**
 * Body of the request that ties a smart card to the signed-in account.
 */
public class AssociateSmartCardRequest {

    /**
     * May be null. equals and hashCode handle a null value.
     */
    private final String inventoryControlNumber;

    public AssociateSmartCardRequest(
            final String inventoryControlNumber) {
        this.inventoryControlNumber = inventoryControlNumber;
    }

    public String getInventoryControlNumber() {
        return inventoryControlNumber;
    }

    /**
     * Two requests are equal only if they are the same class and have equal numbers. Two null
     * numbers count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AssociateSmartCardRequest that = (AssociateSmartCardRequest) o;
        return Objects.equals(inventoryControlNumber, that.inventoryControlNumber);
    }

    /**
     * Hashes the same single field that equals compares, so equal requests give equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(inventoryControlNumber);
    }
}
