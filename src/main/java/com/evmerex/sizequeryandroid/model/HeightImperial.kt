/*
 * Height in feet and inches; inX holds the JSON key in, which is a Kotlin keyword.
 */
package com.evmerex.sizequeryandroid.model

import com.google.gson.annotations.SerializedName

data class HeightImperial(
        @SerializedName("ft")
        val ft: Float,
        @SerializedName("in")
        val inX: Float
)
