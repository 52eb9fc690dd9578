package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only height differs from LimitsMetric: it uses HeightLimitImperial, while the other six measures
 * share MeasureLimitMetric.
 */
data class LimitsImperial(
    @c_2("age")
    val age: MeasureLimitMetric,
    @c_2("chest")
    val chest: MeasureLimitMetric,
    @c_2("height")
    val height: HeightLimitImperial,
    @c_2("hips")
    val hips: MeasureLimitMetric,
    @c_2("waist")
    val waist: MeasureLimitMetric,
    @c_2("weight")
    val weight: MeasureLimitMetric,
    @c_2("foot")
    val foot: MeasureLimitMetric
)
