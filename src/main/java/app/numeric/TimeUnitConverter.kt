/*
 * Converts time amounts between TimeUnits, keeping fractions in the double path and truncating in
 * the long path.
 */
package app.numeric

import java.util.concurrent.TimeUnit

internal open class TimeUnitConverter {
    fun convertDouble(value: Double, sourceUnit: TimeUnit, targetUnit: TimeUnit): Double {
        // One source unit in target units; this is 0 when the target is coarser, so the value is
        // divided instead, e.g. 1500 ms → 1500 / 1000 = 1.5 s.
        val units = targetUnit.convert(1, sourceUnit)
        return if (units > 0L) {
            value * units
        } else {
            value / sourceUnit.convert(1, targetUnit)
        }
    }

    fun convertLong(value: Long, sourceUnit: TimeUnit, targetUnit: TimeUnit): Long {
        return targetUnit.convert(value, sourceUnit)
    }
}
