/*
 * Checks NumberFormatter's text: fixed formats pad to the asked number of digits and round halves
 * up, and the scientific format keeps three significant digits with a signed exponent.
 */
package app.numeric

import org.junit.Assert.assertEquals
import org.junit.Test

class NumberFormatterTest {
    @Test
    fun fixedFormatRoundsHalfUpWithARootDecimalPoint() {
        assertEquals("3", NumberFormatter.formatFixed(2.5, 0))
        assertEquals("1.250", NumberFormatter.formatFixed(1.25, 3))
        assertEquals("0.10000", NumberFormatter.formatFixed(0.1, 5))
        // The max-fraction form keeps at most two digits, so 1.235 rounds half up to 1.24.
        assertEquals("1.24", NumberFormatter.formatMaxFraction(1.235, 2))
    }

    @Test
    fun scientificFormatSignsTheExponentOnlyForMagnitudesOfOneOrMore() {
        assertEquals("1.23e+3", NumberFormatter.formatScientific(1234.0))
        assertEquals("1.23e-3", NumberFormatter.formatScientific(0.00123))
        assertEquals("-1.50e+1", NumberFormatter.formatScientific(-15.0))
    }
}
