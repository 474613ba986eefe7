/*
 * Turns doubles into text through DecimalFormat with Locale.ROOT symbols, in scientific, fixed or
 * capped-fraction form. DecimalFormat is mutable and not thread-safe, so the reused formats are
 * kept per thread in ThreadLocals.
 */
package app.numeric

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumberFormatter {

    private val plainSymbols = DecimalFormatSymbols(Locale.ROOT).apply { exponentSeparator = "e" }
    private val positiveExponentSymbols = DecimalFormatSymbols(Locale.ROOT).apply { exponentSeparator = "e+" }

    /**
     * Slot i caches the fixed format for minFractionDigits i (0–3); a negative count would index
     * out of bounds.
     */
    private val threadFormats = Array(4) { ThreadLocal<DecimalFormat>() }
    private val scientificFormat = ThreadLocal<DecimalFormat>()

    private fun createDecimalFormat(minFraction: Int): DecimalFormat {
        return DecimalFormat("0", plainSymbols).apply {
            if (minFraction > 0) minimumFractionDigits = minFraction

            // Pattern "0" has no grouping; HALF_UP makes formatFixed(1.5, 0) give "2".
            roundingMode = RoundingMode.HALF_UP
        }
    }

    fun formatScientific(value: Double): String {
        val format = scientificFormat.get() ?: DecimalFormat("0E0", plainSymbols).apply {
            minimumFractionDigits = 2
        }.also { scientificFormat.set(it) }

        // Magnitudes of one or more get "e+", so 1234.0 gives "1.23e+3", while 0.05 gives
        // "5.00e-2".
        format.decimalFormatSymbols = if (value >= 1 || value <= -1) positiveExponentSymbols else plainSymbols

        return format.format(value)
    }

    fun formatFixed(value: Double, minFractionDigits: Int): String {
        val format = if (minFractionDigits < threadFormats.size) {
            threadFormats[minFractionDigits].get() ?: createDecimalFormat(minFractionDigits).also {
                threadFormats[minFractionDigits].set(it)
            }
        } else {
            // Counts of four or more build a new format on every call.
            createDecimalFormat(minFractionDigits)
        }

        return format.format(value)
    }

    fun formatMaxFraction(value: Double, maxFractionDigits: Int): String {
        // Trailing zeros are dropped: formatMaxFraction(1.0, 2) gives "1".
        val format = createDecimalFormat(0).apply {
            maximumFractionDigits = maxFractionDigits
        }

        return format.format(value)
    }
}
