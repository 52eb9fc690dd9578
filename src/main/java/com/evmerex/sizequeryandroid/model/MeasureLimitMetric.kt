package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds one measure's range as Float values: the min and max bounds and the step increment.
 */
data class MeasureLimitMetric(
    @c_2("max")
    val max: Float,
    @c_2("min")
    val min: Float,
    @c_2("step")
    val step: Float
)
