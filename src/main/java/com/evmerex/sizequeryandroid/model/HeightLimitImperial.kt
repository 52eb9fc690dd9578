/*
 * Imperial height range with non-null min and max heights and a Float step between allowed values.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

data class HeightLimitImperial(
        @SerializedName("max")
        val max: HeightImperial,
        @SerializedName("min")
        val min: HeightImperial,
        @SerializedName("step")
        val step: Float
)
