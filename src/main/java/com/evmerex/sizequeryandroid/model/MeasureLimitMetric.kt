/*
 * Gson-read bounds and increment for one measurement.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches these by key name, not by order.
 */
data class MeasureLimitMetric(
    @SerializedName("max")
    val max: Float,
    @SerializedName("min")
    val min: Float,
    @SerializedName("step")
    val step: Float
)
