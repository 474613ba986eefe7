/*
 * Copies device-switch details out of an AdditionalInfo at construction and exposes them along
 * with a derived availability flag. equals and hashCode use all three stored fields.
 */
package com.belsavik.justride.sdk.models.account;

import com.belsavik.justride.sdk.internal.models.account.AdditionalInfo;

import java.util.Objects;

/**
 * Holds values relating to the device swap feature.
 */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class DeviceSwitchInformation {
    private final String assignedDeviceName;
    private final Integer remainingChanges;
    private final Integer nextChangeAvailableInDays;

    public DeviceSwitchInformation(AdditionalInfo additionalInfo) {
        this.assignedDeviceName = additionalInfo.getAssignedDeviceName();
        // A missing count becomes 0 here, so remainingChanges is never null and
        // isDeviceSwitchAvailable can unbox it. For example, a null count from AdditionalInfo
        // gives 0 and availability false.
        this.remainingChanges = (additionalInfo.getRemainingChanges() != null)
                ? additionalInfo.getRemainingChanges() : 0;
        // The days until the next change also default to 0 when absent, so an absent value reads
        // the same as an actual 0.
        this.nextChangeAvailableInDays = (additionalInfo.getNextChangeAvailableInDays() != null)
                ? additionalInfo.getNextChangeAvailableInDays() : 0;
    }

    public String getAssignedDeviceName() {
        return assignedDeviceName;
    }

    public Integer getNextChangeAvailableInDays() {
        return nextChangeAvailableInDays;
    }

    public Integer getRemainingChanges() {
        return remainingChanges;
    }

    public boolean isDeviceSwitchAvailable() {
        // Available only for a positive count: 2 remaining gives true, and 0 gives false.
        return remainingChanges > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceSwitchInformation that = (DeviceSwitchInformation) o;
        return Objects.equals(assignedDeviceName, that.assignedDeviceName)
                && Objects.equals(remainingChanges, that.remainingChanges)
                && Objects.equals(nextChangeAvailableInDays, that.nextChangeAvailableInDays);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assignedDeviceName, remainingChanges, nextChangeAvailableInDays);
    }
}
