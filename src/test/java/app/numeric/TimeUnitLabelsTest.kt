/*
 * Checks TimeUnitLabels: double conversions keep the fraction in either direction, long
 * conversions drop it, and unit names are short symbols.
 */
package app.numeric

import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test

class TimeUnitLabelsTest {
    @Test
    fun conversionsToCoarserUnitsKeepTheFractionAndLabelsAreShort() {
        val labels = TimeUnitLabels()
        assertEquals(1.5, labels.convertDouble(1500.0, TimeUnit.MILLISECONDS, TimeUnit.SECONDS), 1e-9)
        assertEquals(2000.0, labels.convertDouble(2.0, TimeUnit.SECONDS, TimeUnit.MILLISECONDS), 1e-9)
        // 59 seconds is under one minute, so the long conversion gives 0.
        assertEquals(0L, labels.convertLong(59, TimeUnit.SECONDS, TimeUnit.MINUTES))
        assertEquals("us", labels.shortName(TimeUnit.MICROSECONDS))
        assertEquals("m", labels.shortName(TimeUnit.MINUTES))
    }
}
