/*
 * Converts between metric and imperial units for height and weight, using fixed factors. It also
 * splits inch totals into feet and inches through HeightImperial.
 */
package com.evmerex.sizebutton.utils

import com.evmerex.sizequeryandroid.model.HeightImperial
import kotlin.math.abs
import kotlin.math.floor

object MetricsConvertHelpers {

    private const val poundsPerKilogram = 2.205f
    private const val centimetresPerInch = 2.54f
    private const val inchesPerFoot = 12

    /**
     * Example: 5 ft 10 in gives 70 inches, which is 177.8 cm.
     */
    fun fromFeetInchesToCm(feet: Float, inches: Float): Float {
        return (feet * inchesPerFoot + inches) * centimetresPerInch;
    }

    fun fromInchesToCm(inches: Float): Float {
        return inches * centimetresPerInch;
    }

    fun fromKgToPounds(kgs: Float): Float {
        return kgs * poundsPerKilogram
    }

    fun fromPoundsToKgs(pounds: Float): Float {
        return pounds / poundsPerKilogram
    }

    /**
     * Returns the distance from floor, which is always positive. Example: 3.75 gives 0.75, and
     * -2.25 (floor -3) also gives 0.75.
     */
    fun getDecimalPart(num: Float): Float {
        return abs(num - floor(num).toInt())
    }

    /**
     * Example: 70.5 inches gives 5 ft and 10.5 in; any fraction stays in the inches part.
     */
    fun getImperialFromTotalInches(totalInches: Float): HeightImperial {
        val ft = floor(totalInches / inchesPerFoot)
        val inX = (totalInches % inchesPerFoot)
        return HeightImperial(
            ft,
            inX
        )
    }

    fun getTotalInchesFromCm(cm: Float): Float {
        return cm / centimetresPerInch
    }

    fun getTotalInchesFromImperial(heightImperial: HeightImperial): Float {
        return heightImperial.ft * inchesPerFoot + heightImperial.inX
    }

}
