@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.numeric

import kotlin.time.Duration

object LeftShiftCodec {
    fun shiftAdd(value: Long, bit: Int): Long {
        return computeShiftAdd(value, bit)
    }

    fun shiftAddOne(value: Long): Long {
        return computeShiftAddOne(value)
    }

    // Shifts the value left by one and stores the tag in the low bit.
    private fun computeShiftAdd(value: Long, bit: Int): Long {
        // Shifting drops the top bit of value, e.g. 5 with bit 1 gives 11.
        return ((value shl 1) + bit)
            .also { Duration(it) }
    }

    private fun computeShiftAddOne(value: Long): Long {
        return ((value shl 1) + 1)
            .also { Duration(it) }
    }
}
