package math

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt

/** Rounding and interpolation used for pixel sizes, prices and times. Halves round up. */
object MathUtils {
    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun roundToInt(value: Double): Int = value.roundToInt()

    /** The whole part below a value, e.g. 12.9 gives 12 and -0.5 gives -1. */
    @JvmStatic
    fun wholePart(value: Double): Long = floor(value).toLong()

    @JvmStatic
    fun integerPart(value: Double): Long = wholePart(value)

    /** Minutes rounded up to the next whole minute, e.g. 2.1 gives 3. */
    @JvmStatic
    fun ceilMinutes(minutes: Number): Int = ceil(minutes.toDouble()).toInt()

    /** The value at [fraction] of the way from [start] to [end]. */
    @JvmStatic
    fun interpolate(start: Float, end: Float, fraction: Float): Float = start + (end - start) * fraction
}
