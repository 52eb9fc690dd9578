package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds both unit systems' limits together; neither may be null.
 */
data class SexLimits(
    @c_2("imperial")
    val imperial: LimitsImperial,
    @c_2("metric")
    val metric: LimitsMetric
)
