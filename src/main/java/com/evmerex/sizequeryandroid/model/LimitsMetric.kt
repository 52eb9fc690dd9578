package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Same seven measures as LimitsImperial, but height here is a plain MeasureLimitMetric like the
 * others.
 */
data class LimitsMetric(
    @c_2("age")
    val age: MeasureLimitMetric,
    @c_2("chest")
    val chest: MeasureLimitMetric,
    @c_2("height")
    val height: MeasureLimitMetric,
    @c_2("hips")
    val hips: MeasureLimitMetric,
    @c_2("waist")
    val waist: MeasureLimitMetric,
    @c_2("weight")
    val weight: MeasureLimitMetric,
    @c_2("foot")
    val foot: MeasureLimitMetric
)
