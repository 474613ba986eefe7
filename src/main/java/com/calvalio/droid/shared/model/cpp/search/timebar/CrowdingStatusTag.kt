/*
 * A timebar tag that holds a vehicle occupancy status. The status is decoded from an ordinal, and
 * two tags are equal only when their statuses match.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.VehicleLocation
import java.util.Objects

class CrowdingStatusTag(index: Int) : TimebarTag() {
    val occupancyStatus: VehicleLocation.OccupancyStatus
        get() = field

    init {
        // An index of -1, or one at or past the size of OccupancyStatus, falls back to NotCrowded.
        // If the enum has N constants, index N gives NotCrowded. Any other negative index reaches
        // values()[index] and throws.
        occupancyStatus = if (index != -1 && index < VehicleLocation.OccupancyStatus.values().size) VehicleLocation.OccupancyStatus.values()[index] else VehicleLocation.OccupancyStatus.NotCrowded
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != CrowdingStatusTag::class.java) return false
        val that = other as CrowdingStatusTag
        return occupancyStatus == that.occupancyStatus
    }

    override fun hashCode(): Int {
        return Objects.hash(occupancyStatus)
    }
}
