/*
 * Holds three optional details that describe the device an account is assigned to and its change
 * limits. The class is immutable, and its equality compares all three values.
 */
package com.belsavik.justride.sdk.internal.models.account;


import java.util.Objects;

/**
 * Details the server adds when an account is tied to another device.
 */
public class AdditionalInfo {

    private final String assignedDeviceName;
    /**
     * Boxed Integers can be null when the server leaves them out. Unboxing a null one into an int
     * throws a NullPointerException.
     */
    private final Integer remainingChanges;
    /**
     * A count of days, as the name says. The code here does no range check, so any value, even a
     * negative one, is stored as given.
     */
    private final Integer nextChangeAvailableInDays;

    public AdditionalInfo(
            final String assignedDeviceName,
            final Integer remainingChanges,
            final Integer nextChangeAvailableInDays) {
        this.assignedDeviceName = assignedDeviceName;
        this.remainingChanges = remainingChanges;
        this.nextChangeAvailableInDays = nextChangeAvailableInDays;
    }

    public String getAssignedDeviceName() {
        return assignedDeviceName;
    }

    public Integer getRemainingChanges() {
        return remainingChanges;
    }

    public Integer getNextChangeAvailableInDays() {
        return nextChangeAvailableInDays;
    }

    /**
     * Compares all three fields with Objects.equals, so a null field equals only a null field. The
     * getClass check means a subclass instance is never equal to an AdditionalInfo.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AdditionalInfo that = (AdditionalInfo) o;
        return Objects.equals(assignedDeviceName, that.assignedDeviceName) &&
                Objects.equals(remainingChanges, that.remainingChanges) &&
                Objects.equals(nextChangeAvailableInDays, that.nextChangeAvailableInDays);
    }

    /**
     * Hashes the same three fields that equals uses, keeping equal objects' hashes equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(assignedDeviceName, remainingChanges, nextChangeAvailableInDays);
    }
}
