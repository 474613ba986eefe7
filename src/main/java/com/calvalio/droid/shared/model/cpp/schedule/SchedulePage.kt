/*
 * Carries one serializable page of schedule data, mapping enum indices to typed values at
 * construction and handing a nonzero Long action handle to FinalizeDispatcher on finalization.
 */
package com.calvalio.droid.shared.model.cpp.schedule

import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.util.FinalizeDispatcher
import java.io.Serializable

class SchedulePage(val headsign: String, val branch: String, val tripShortName: String, val stopName: String, val destinationStopName: String, val showsSetDestination: Boolean, val showsScheduledDepartureButton: Boolean, wheelchairAccessibilityTypeIndex: Int, val sections: Array<ScheduleItemSection>, pageIndicatorTypeIndex: Int, var scrollToEndOfPageAction: Long, val showsServiceAlertIcon: Boolean) : Serializable {
    /**
     * Unlike the wheelchair index, an out-of-range index here throws during construction.
     */
    val pageIndicatorType: Placemark.FavoriteType = Placemark.FavoriteType.values()[pageIndicatorTypeIndex]

    /**
     * Index 0 and any index at or past the enum size give null.
     */
    val wheelchairAccessibilityType: WheelchairAccessibilityType? = if (wheelchairAccessibilityTypeIndex > 0 && wheelchairAccessibilityTypeIndex < WheelchairAccessibilityType.values().size) WheelchairAccessibilityType.values()[wheelchairAccessibilityTypeIndex] else null

    protected fun finalize() {
        if (scrollToEndOfPageAction != 0L) {
            FinalizeDispatcher.dispatchFinalize(scrollToEndOfPageAction)
            // Zeroing prevents a second dispatch of the same handle.
            scrollToEndOfPageAction = 0
        }
    }
}
