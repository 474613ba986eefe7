/*
 * Holds a time picker's title, options and selected time, storing the time as null when given -1;
 * finalization passes any selected time to FinalizeDispatcher, then clears it.
 */
package com.calvalio.droid.shared.model.cpp.trip_planner_time_picker

import com.calvalio.droid.shared.util.FinalizeDispatcher

class TripPlannerTimePicker(
    val title: String,
    val pickerOptions: Array<PickerOption>,
    selectedTime: Long
) {
    var selectedTime: Long? = if (selectedTime != -1L) selectedTime else null
        private set

    protected fun finalize() {
        try {
            selectedTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
            selectedTime = null
        } finally {
        }
    }
}
