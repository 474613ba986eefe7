/*
 * Describes one serializable schedule row whose optional wheelchair and occupancy values are
 * rebuilt from enum indices, with -1 meaning absent. Equality compares every field, while the hash
 * uses only a subset that equality also checks, so equal rows always share a hash.
 */
package com.calvalio.droid.shared.model.cpp.schedule

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import java.io.Serializable

class ScheduleViewItem(val color: Colors, val textColor: Colors, val time: String, val scheduleTime: String, val tripShortName: String, val accessibilityDescription: String, val stopPattern: String, val branchCode: String, val stopInformation: String, val isRealTime: Boolean, val isCancelled: Boolean, val isDeparted: Boolean, val isExpress: Boolean, wheelchairAccessibilityTypeIndex: Int, val minutesAway: Int, val delay: Int, val priority: Int, occupancyStatusIndex: Int) : Serializable {
    /**
     * Only -1 maps to null; any other index outside the enum range throws at construction, so
     * callers must pass -1 or a valid ordinal.
     */
    val wheelchairAccessibilityType: WheelchairAccessibilityType? = if (wheelchairAccessibilityTypeIndex == -1) null else WheelchairAccessibilityType.values()[wheelchairAccessibilityTypeIndex]
    val occupancyStatus: VehicleLocation.OccupancyStatus? = if (occupancyStatusIndex != -1) VehicleLocation.OccupancyStatus.values()[occupancyStatusIndex] else null

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        } else if (o == null || javaClass != o.javaClass) {
            return false
        }

        // The cast cannot fail because the class check above already rejected other runtime types,
        // subclasses included.
        val that = o as ScheduleViewItem
        if (color != that.color) {
            return false
        } else if (textColor != that.textColor) {
            return false
        } else if (time != that.time) {
            return false
        } else if (scheduleTime != that.scheduleTime) {
            return false
        } else if (tripShortName != that.tripShortName) {
            return false
        } else if (accessibilityDescription != that.accessibilityDescription) {
            return false
        } else if (stopPattern != that.stopPattern) {
            return false
        } else if (branchCode != that.branchCode) {
            return false
        } else if (stopInformation != that.stopInformation) {
            return false
        } else if (isRealTime != that.isRealTime) {
            return false
        } else if (isCancelled != that.isCancelled) {
            return false
        } else if (isDeparted != that.isDeparted) {
            return false
        } else if (isExpress != that.isExpress) {
            return false
        } else if (wheelchairAccessibilityType != that.wheelchairAccessibilityType) {
            return false
        } else if (minutesAway != that.minutesAway) {
            return false
        } else if (delay != that.delay) {
            return false
        } else if (priority != that.priority) {
            return false
        }

        // Reaching this line means the seventeen fields above all matched, so the occupancy status
        // alone decides the result.
        return occupancyStatus == that.occupancyStatus
    }

    override fun hashCode(): Int {
        // Only scheduleTime, minutesAway, delay and priority feed the hash; two rows differing
        // only in color hash alike yet compare unequal, which still keeps the equals contract.
        var result: Int = scheduleTime.hashCode()
        // Multiplying by 31 before each addition makes field order matter, so swapping the delay
        // and priority values generally changes the hash.
        result = 31 * result + minutesAway
        result = 31 * result + delay
        result = 31 * result + priority
        return result
    }
}
