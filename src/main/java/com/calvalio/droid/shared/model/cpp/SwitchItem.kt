/*
 * Models a toggle row with a title and subtitle plus an optional time window. A value of -1 passed
 * for either time means no value and is stored as null. Equality and hashing use only enabled,
 * title and subtitle, so items that differ only in their times are equal.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher
import java.util.Objects

class SwitchItem constructor(
    val enabled: Boolean,
    val title: String,
    val subtitle: String,
    startTime: Long,
    endTime: Long,
) {
    /**
     * -1 is the marker for an absent time. For example, -1 gives null while 0 stays 0.
     */
    var startTime: Long? = if (startTime != -1L) startTime else null
      private set
    var endTime: Long? = if (endTime != -1L) endTime else null
      private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is SwitchItem) return false
        return this.enabled == other.enabled && this.title == other.title && this.subtitle == other.subtitle
    }

    override fun hashCode(): Int = Objects.hash(enabled, title, subtitle)

    /**
     * Each non-null time is passed to FinalizeDispatcher.dispatchFinalize before its field is set
     * to null.
     */
    protected fun finalize() {
        this.startTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
        this.startTime = null
        this.endTime?.let { FinalizeDispatcher.dispatchFinalize(it) }
        this.endTime = null
    }
}
