/*
 * Gson maps a JSON object of seven keys into per-measurement limits, one MeasureLimitMetric for
 * each key.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Same keys as LimitsImperial, but height here also uses MeasureLimitMetric like every other
 * field.
 */
data class LimitsMetric(
    @SerializedName("age")
    val age: MeasureLimitMetric,
    @SerializedName("chest")
    val chest: MeasureLimitMetric,
    @SerializedName("height")
    val height: MeasureLimitMetric,
    @SerializedName("hips")
    val hips: MeasureLimitMetric,
    @SerializedName("waist")
    val waist: MeasureLimitMetric,
    @SerializedName("weight")
    val weight: MeasureLimitMetric,
    @SerializedName("foot")
    val foot: MeasureLimitMetric
)
