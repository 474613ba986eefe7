/*
 * Holds one answer option with its colours and title, decodes an integer into an occupancy status,
 * and compares instances by all five stored fields.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.VehicleLocation

class AnswerViewModel(
    occupancyStatus: Int,
    val iconColor: Colors,
    val title: String,
    val titleColors: Colors,
    val backgroundColor: Colors,
) {

    /**
     * Ordinal lookup into OccupancyStatus; an index outside its range throws
     * ArrayIndexOutOfBoundsException at construction.
     */
    val occupancyStatus = VehicleLocation.OccupancyStatus.values()[occupancyStatus]

    override fun equals(other: Any?): Boolean {
        // A null argument passes this check but then fails the comparisons below, since each safe
        // call yields null against a non-null field.
        if (other !is AnswerViewModel?) return false
        return other?.occupancyStatus == this.occupancyStatus &&
                other?.iconColor == this.iconColor &&
                other?.title == this.title &&
                other?.titleColors == this.titleColors &&
                other?.backgroundColor == this.backgroundColor
    }

    override fun hashCode(): Int {
        var result = iconColor.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + titleColors.hashCode()
        result = 31 * result + backgroundColor.hashCode()
        result = 31 * result + occupancyStatus.hashCode()
        return result
    }
}
