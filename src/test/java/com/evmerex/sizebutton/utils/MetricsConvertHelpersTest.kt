package com.evmerex.sizebutton.utils

import com.evmerex.sizequeryandroid.model.HeightImperial
import org.junit.Assert.assertEquals
import org.junit.Test

class MetricsConvertHelpersTest {
    @Test
    fun lengthsConvertBetweenCentimetresAndFeetAndInches() {
        assertEquals(177.8f, MetricsConvertHelpers.fromFeetInchesToCm(5f, 10f), 0.001f)
        assertEquals(25.4f, MetricsConvertHelpers.fromInchesToCm(10f), 0.001f)
        assertEquals(70f, MetricsConvertHelpers.getTotalInchesFromCm(177.8f), 0.001f)
        assertEquals(HeightImperial(5f, 10.5f), MetricsConvertHelpers.getImperialFromTotalInches(70.5f))
        assertEquals(70.5f, MetricsConvertHelpers.getTotalInchesFromImperial(HeightImperial(5f, 10.5f)), 0.001f)
    }

    @Test
    fun weightsConvertBetweenKilogramsAndPoundsAndFractionsArePositive() {
        assertEquals(165.375f, MetricsConvertHelpers.fromKgToPounds(75f), 0.001f)
        assertEquals(75f, MetricsConvertHelpers.fromPoundsToKgs(165.375f), 0.001f)
        assertEquals(0.75f, MetricsConvertHelpers.getDecimalPart(3.75f), 0.0001f)
        assertEquals(0.75f, MetricsConvertHelpers.getDecimalPart(-1.25f), 0.0001f)
    }
}
