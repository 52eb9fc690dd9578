/*
 * Checks that 10 in converts to 25.4 cm, and that the decimal part of -1.25 is 0.75, its distance
 * up from -2, not -0.25.
 */
package com.evmerex.sizebutton.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class MetricsConvertHelpersTest {
    @Test
    fun inchesConvertToCentimetres() {
        assertEquals(25.4f, MetricsConvertHelpers.fromInchesToCm(10f), 0.001f)
    }

    @Test
    fun theDecimalPartOfANegativeNumberIsPositive() {
        assertEquals(0.75f, MetricsConvertHelpers.getDecimalPart(-1.25f), 0.0001f)
    }
}
