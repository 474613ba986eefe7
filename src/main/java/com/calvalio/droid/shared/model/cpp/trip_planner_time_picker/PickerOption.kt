/*
 * Wraps one time-picker choice and converts its raw timestamp, override time and zone name into
 * usable values; finalization passes any override time to FinalizeDispatcher, then clears it.
 */
package com.calvalio.droid.shared.model.cpp.trip_planner_time_picker

import com.calvalio.droid.shared.util.FinalizeDispatcher
import java.util.TimeZone

class PickerOption(
    val title: String,
    val isLive: Boolean,
    timestamp: Long,
    timeZone: String?,
    overrideTime: Long
) {
    /**
     * Zero means no timestamp; otherwise the value is scaled by 1000, so 1700 becomes 1700000.
     */
    val timestamp: Long? = if (timestamp != 0L) timestamp * 1000 else null
    var overrideTime: Long? = if (overrideTime != -1L) overrideTime else null
        private set
    /**
     * Null or empty names use the device default zone; an unrecognized name yields GMT from
     * TimeZone.getTimeZone.
     */
    val timeZone: TimeZone = if (timeZone != null && timeZone.isNotEmpty()) TimeZone.getTimeZone(timeZone) else TimeZone.getDefault()

    protected fun finalize() {
        try {
            overrideTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
            this.overrideTime = null
        } finally {
        }
    }
}
