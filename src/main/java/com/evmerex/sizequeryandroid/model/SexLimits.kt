/*
 * Holds imperial and metric limits together, which Gson maps from the JSON keys "imperial" and
 * "metric".
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

data class SexLimits(
    @SerializedName("imperial")
    val imperial: LimitsImperial,
    @SerializedName("metric")
    val metric: LimitsMetric
)
