/*
 * Holds the data for a vehicle detail sheet, turning -1 sentinels into null for the two tap action
 * handles and the occupancy index. The handles are passed to FinalizeDispatcher when the object is
 * finalized.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.util.FinalizeDispatcher

class VehicleSheet(
    val title: String,
    val locationSubtitle: String,
    val riders: Array<Avatar>,
    val serviceName: ServiceName,
    occupancyStatusIndex: Int,
    val occupancyTitle: String?,
    val occupancySubtitle: String?,
    val actionDescription: String?,
    val actionButtonText: String?,
    val raysColor: Colors,
    tapAction: Long,
    ridersTapAction: Long,
) {
    /**
     * A raw value of -1 means no action and becomes null; any other value, such as 42, is kept.
     */
    var tapAction = if (tapAction != -1L) tapAction else null
        private set
    var ridersTapAction = if (ridersTapAction != -1L) ridersTapAction else null
        private set
    /**
     * -1 gives null; other indexes must be 0 to 2, or the lookup throws.
     */
    val occupancyStatus = if (occupancyStatusIndex != -1) VehicleLocation.OccupancyStatus.values()[occupancyStatusIndex] else null

    /**
     * Each non-null handle is dispatched once and then cleared, so it is not passed on again.
     */
    protected fun finalize() {
        try {
            tapAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
            tapAction = null
            ridersTapAction?.let { FinalizeDispatcher.dispatchFinalize(it) }
            ridersTapAction = null
        } finally {
        }
    }

    /**
     * contentToString prints each rider rather than the array's identity.
     */
    override fun toString() = "VehicleSheet(" +
        "title='$title', " +
        "locationSubtitle='$locationSubtitle', " +
        "riders=${riders.contentToString()}, " +
        "serviceName=$serviceName, " +
        "occupancyTitle=$occupancyTitle, " +
        "occupancySubtitle=$occupancySubtitle, " +
        "actionDescription=$actionDescription, " +
        "actionButtonText=$actionButtonText, " +
        "tapAction=$tapAction, " +
        "ridersTapAction=$ridersTapAction, " +
        "occupancyStatus=$occupancyStatus" +
        ")"
}
