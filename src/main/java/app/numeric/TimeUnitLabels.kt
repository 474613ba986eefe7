/*
 * Adds short text suffixes for TimeUnits to the converter; any unit not listed throws
 * IllegalStateException.
 */
package app.numeric

import java.util.concurrent.TimeUnit

internal class TimeUnitLabels : TimeUnitConverter() {
    fun shortName(unit: TimeUnit): String {
        return when (unit) {
            TimeUnit.NANOSECONDS -> "ns"
            TimeUnit.MICROSECONDS -> "us"
            TimeUnit.MILLISECONDS -> "ms"
            TimeUnit.SECONDS -> "s"
            TimeUnit.MINUTES -> "m"
            TimeUnit.HOURS -> "h"
            TimeUnit.DAYS -> "d"
            else -> error("Unknown unit: $unit")
        }
    }
}
