package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Unlike max and min, step is a single Float, not a feet-and-inches pair.
 */
data class HeightLimitImperial(
        @c_2("max")
        val max: HeightImperial,
        @c_2("min")
        val min: HeightImperial,
        @c_2("step")
        val step: Float
)
