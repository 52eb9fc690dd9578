package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Feet and inches stay separate non-null Floats; `in` is a Kotlin keyword, so inches is inX.
 */
data class HeightImperial(
        @c_2("ft")
        val ft: Float,
        @c_2("in")
        val inX: Float
)
