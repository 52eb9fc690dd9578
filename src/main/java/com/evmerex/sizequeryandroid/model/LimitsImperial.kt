/*
 * Gson fills this from JSON with min, max and step limits for each body measurement, the height
 * limit being the one that differs for imperial units.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

/**
 * Only height uses HeightLimitImperial; the other six fields share MeasureLimitMetric.
 */
data class LimitsImperial(
    @SerializedName("age")
    val age: MeasureLimitMetric,
    @SerializedName("chest")
    val chest: MeasureLimitMetric,
    @SerializedName("height")
    val height: HeightLimitImperial,
    @SerializedName("hips")
    val hips: MeasureLimitMetric,
    @SerializedName("waist")
    val waist: MeasureLimitMetric,
    @SerializedName("weight")
    val weight: MeasureLimitMetric,
    @SerializedName("foot")
    val foot: MeasureLimitMetric
)
